/*
 * Runtime-visible, inherited class annotation naming the BasePresenter subclass that
 * AnnotationProvider should instantiate.
 */
package instance.registry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import mvp.BasePresenter;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProvidedBy {
    Class<? extends BasePresenter> value();
}
