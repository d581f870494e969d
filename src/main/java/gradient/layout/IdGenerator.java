/*
 * A single atomic counter shared across the process, starting at 1.
 */
package gradient.layout;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    public static final AtomicInteger nextId = new AtomicInteger(1);

}
