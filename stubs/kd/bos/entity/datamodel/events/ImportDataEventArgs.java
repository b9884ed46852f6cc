// Host platform stand-in.
package kd.bos.entity.datamodel.events;

public class ImportDataEventArgs {
}
