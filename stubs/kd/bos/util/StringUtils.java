// Host platform stand-in.
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
