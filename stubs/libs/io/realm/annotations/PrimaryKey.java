// Stand-in for Realm's @PrimaryKey (Realm's Android library needs native code that does not load
// on a JVM): marks the field that the in-memory store of io.realm.Realm keys its objects by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
