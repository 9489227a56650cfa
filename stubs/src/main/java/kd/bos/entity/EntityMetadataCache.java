/*
 * Stand-in for the platform's entity metadata cache, over the stand-in host's JSON metadata.
 */
package kd.bos.entity;

import kd.bos.host.Meta;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return (MainEntityType) Meta.entity(number);
    }
}
