/*
 * Supplies a concrete TaskAnnotation instance whose annotationType reports the TaskAnnotation
 * interface itself.
 */
package co.ronash.pushe.task.options;

import java.lang.annotation.Annotation;

public final class TaskAnnotationImpl implements TaskAnnotation {
    @Override
    public final Class<? extends Annotation> annotationType() {
        return TaskAnnotation.class;
    }
}
