package com.pspdfkit.internal.utilities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Add this annotation to tag a method which can later be checked if it is executed
 * on idle schedulers. Even in the case when the parent scheduler is not idle the
 * method will check it and cause a failure in case the parent chain of schedulers isn't idle.
 *
 * <pre>
 * {@code
 * &#064;IdleChecker
 * public Single<MyClass> obtainMyClass(){
 * ...
 * }
 * }
 * </pre>
 */
@Target(ElementType.METHOD) @Retention(RetentionPolicy.RUNTIME) public @interface IdleChecker {
}
