/*
 * Stand-in for the platform's metadata service: entity types from the plain JSON metadata.
 */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Meta;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return (MainEntityType) Meta.entity(number);
    }
}
