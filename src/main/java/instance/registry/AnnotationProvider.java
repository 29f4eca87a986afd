/*
 * Creates instances of a class named by a ProvidedBy annotation, through its no-argument
 * constructor.
 */
package instance.registry;

import mvp.LifecycleObject;

public class AnnotationProvider<P extends LifecycleObject> implements Provider<P> {
    private final Class<P> type;

    public AnnotationProvider(Class<P> type) {
        this.type = type;
    }

    public static <P extends LifecycleObject> AnnotationProvider<P> fromAnnotation(Class<?> cls) {
        Class<?> presenterType = null;
        ProvidedBy annotation = cls.getAnnotation(ProvidedBy.class);
        if (null != annotation) {
            presenterType = annotation.value();
        }

        // Returns null when the class carries no ProvidedBy annotation; the cast to Class<P> is
        // unchecked.
        return null == presenterType ? null : new AnnotationProvider<P>((Class<P>) presenterType);
    }

    @Override
    public P provide() {
        try {
            return type.newInstance();
        } catch (Exception e) {
            // Any reflective failure, such as a missing or inaccessible constructor, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
