package support;

/** Reference to a class, read for its simple name. */
public final class ClassRefs {
    private final Class<?> cls;

    private ClassRefs(Class<?> cls) {
        this.cls = cls;
    }

    public static ClassRefs of(Class<?> cls) {
        return new ClassRefs(cls);
    }

    public String simpleName() {
        return cls.getSimpleName();
    }
}
