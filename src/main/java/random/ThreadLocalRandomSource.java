package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import b4.a_2;
import t2.f_2;

public final class ThreadLocalRandomSource extends a_2 {

    @Override // b4.a_2
    public int c(int from, int until) {
        // The lower bound is included and the upper bound excluded. The call throws
        // IllegalArgumentException unless from is less than until.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override // b4.a_2
    public Random d() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        f_2.e(current, "current()");
        return current;
    }
}
