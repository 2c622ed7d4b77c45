// Stand-in for Realm's io.realm.annotations.PrimaryKey, which no registry here serves as a plain
// library. Marks the field that Realm.createObject(Class, value) sets.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
