/*
 * Backs a Kotlin platform Random with the calling thread's ThreadLocalRandom, so each thread draws
 * from its own generator; nextInt returns values from from inclusive up to until exclusive.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.util.KotlinUtils;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {

    @Override
    public int nextInt(int from, int until) {
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        KotlinUtils.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
