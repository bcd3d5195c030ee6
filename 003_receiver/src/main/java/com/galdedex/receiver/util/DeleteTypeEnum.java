package com.galdedex.receiver.util;

/**
 * This class contains enums for delete types
 */
public class DeleteTypeEnum {

    /**
     * Specifies the possible export and delete types.
     */
    public static enum ExportDeleteTypeEnum {

        NO_EXPORT_SPACE_MANAGEMENT,
        DELETE_EXPORTED_PACKAGE,
        AUTO_EXPORT_AND_DELETE,
        MANUAL_EXPORT_AND_DELETE;
    }

    /**
     * Specifies what initiated a delete, with a numeric value for each.
     */
    public static enum DeleteInitiatedByEnum {

        DELETE_NOT_INITIATED(0),
        MANUAL_DELETE_INITIATED(1),
        EXPORT_DELETE_INITIATED(2),
        SPACE_MANAGEMENT_DELETE_INITIATED(3);
        /**
         * Each constant carries a fixed number, so reordering or inserting constants does not
         * change existing values, unlike ordinal().
         */
        public final int value;

        private DeleteInitiatedByEnum(int value) {
            this.value = value;
        }

    }
}
