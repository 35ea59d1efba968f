/*
 * Stand-in for EasyPermissions (pub.devrel:easypermissions, support-library era), which no
 * registry serves for android.support code. Marks a no-argument method to run again once every
 * permission asked for with this request code has been granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {

    int value();
}
