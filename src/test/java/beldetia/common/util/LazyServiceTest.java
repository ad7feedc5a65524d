package beldetia.common.util;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class LazyServiceTest {

    public interface Greeter {
    }

    public static class First implements Greeter {
    }

    public static class Second implements Greeter {
    }

    @Test
    void providerIsChosenByExactClassName() {
        LazyService<Greeter> second = LazyService.ofFiltered(Greeter.class, LazyServiceTest.class,
                t -> t.getName().equals(Second.class.getName()), LazyService.WhenNotFound.RETURN_NULL);
        assertInstanceOf(Second.class, second.get());
        assertSame(second.get(), second.get());
        assertInstanceOf(First.class,
                LazyService.of(Greeter.class, LazyServiceTest.class, LazyService.WhenNotFound.RETURN_NULL).get());
        assertNull(LazyService.ofFiltered(Greeter.class, LazyServiceTest.class,
                t -> t.getName().equals("no.such.Impl"), LazyService.WhenNotFound.RETURN_NULL).get());
    }
}
