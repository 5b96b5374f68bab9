/*
 * Robolectric tests of AdIdStub.asInterface. RemoteService is a Binder with no attached interface,
 * so asInterface has to wrap it in an AdIdProxy that marshals every call. The first test then
 * checks the answers and the transaction codes and arguments the proxy sent. The second test
 * checks that null gives null and that a stub created in this process comes back as the same
 * object.
 */
package ads.identifier.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdIdStubTest {

    /** A service in another process: no local interface, answers over the parcel. */
    static class RemoteService extends Binder {
        final List<Integer> codes = new ArrayList<>();
        final List<Integer> args = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws if the proxy did not write the service descriptor first, so every call also
            // checks the parcel header.
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            codes.add(code);
            reply.writeNoException();
            // Code 1 replies with a string; every other code replies with the int 1, which the
            // proxy reads as true.
            if (code == 1) {
                reply.writeString("remote-id");
            } else {
                if (code == 2) {
                    // Records only the argument of code 2.
                    args.add(data.readInt());
                }
                reply.writeInt(1);
            }
            return true;
        }
    }

    @Test
    public void proxyTransactsWithTheRemoteService() throws Exception {
        RemoteService remote = new RemoteService();
        AdIdService service = AdIdStub.asInterface(remote);
        assertTrue(service instanceof AdIdProxy);
        assertEquals("remote-id", service.getId());
        assertTrue(service.isLimitAdTrackingEnabled());
        assertTrue(service.setOptOut(false));
        // The codes arrive in call order: getId, isLimitAdTrackingEnabled, setOptOut.
        assertEquals(Arrays.asList(1, 6, 2), remote.codes);
        assertEquals(Arrays.asList(1), remote.args);
    }

    @Test
    public void nullAndLocalBinders() {
        assertNull(AdIdStub.asInterface(null));
        AdIdStub local = new AdIdStub() {
            @Override
            public boolean setOptOut(boolean z) {
                return z;
            }

            @Override
            public String getId() {
                return "local-id";
            }

            @Override
            public boolean isLimitAdTrackingEnabled() {
                return false;
            }
        };
        // The same object, not a proxy, is expected back.
        assertSame(local, AdIdStub.asInterface(local));
    }
}
