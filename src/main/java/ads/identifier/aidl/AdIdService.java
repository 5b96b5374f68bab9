/*
 * Contract for the three advertising-ID calls, implemented by the binder proxy and declared by the
 * stub.
 */
package ads.identifier.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {

    boolean setOptOut(boolean optOut) throws RemoteException;

    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;
}
