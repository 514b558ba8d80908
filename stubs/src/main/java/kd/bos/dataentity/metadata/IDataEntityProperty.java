/* Stand-in for the platform's IDataEntityProperty (see README: stubs/ is a stand-in). */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
