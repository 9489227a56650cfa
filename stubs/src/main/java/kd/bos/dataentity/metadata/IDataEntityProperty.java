/*
 * Stand-in for the platform's data-entity property interface: a named property of an entity type.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /** The caption users see; the field name where the metadata gives none. */
    default LocaleString getDisplayName() {
        return new LocaleString(getName());
    }
}
