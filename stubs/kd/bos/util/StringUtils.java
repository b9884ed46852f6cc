// Stand-in for the host platform.
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
