// Stand-in for Google Drive's MetadataChangeSet: the metadata of a file to create (here only its
// MIME type).
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private final String mimeType;

    private MetadataChangeSet(String mimeType) {
        this.mimeType = mimeType;
    }

    String getMimeType() {
        return mimeType;
    }

    public static class Builder {

        private String mimeType;

        public Builder() {
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(mimeType);
        }
    }
}
