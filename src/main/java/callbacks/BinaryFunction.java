package callbacks;

/** Two-argument function; coroutine bodies take (scope, completion). */
public interface BinaryFunction {
    Object invoke(Object a, Object b);
}
