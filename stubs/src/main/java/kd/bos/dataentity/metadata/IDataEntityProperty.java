/*
 * Stand-in for the platform's data-entity property interface: a named property of an entity type.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
