package app.screens;

import H4.F_2;
import H4.b_2;
import H4.d_2;

/**
 * Callback which does nothing.
 */
class EmptyCallback implements d_2 {

    /**
     * Both methods ignore their arguments, and outer is never read here.
     */
    final NameStatsFragment outer;

    EmptyCallback(NameStatsFragment nameStatsFragment) {
        this.outer = nameStatsFragment;
    }

    @Override
    public void a(b_2 call, Throwable t) {

    }

    @Override
    public void b(b_2 call, F_2 result) {

    }
}
