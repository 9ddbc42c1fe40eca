/*
 * Holds two path strings, a JSON text path and a resource path. The fields are public, so the
 * accessors and direct field access read and write the same values.
 */
package io.dcloud.uniplugin;

public class MusicMergePath {
    public String jsonTextPath;
    public String resourcePath;

    public String getJsonTextPath() {
        return jsonTextPath;
    }
    public String getResourcePath() {
        return resourcePath;
    }

    public void setJsonTextPath(String jsonTextPath) {
        this.jsonTextPath = jsonTextPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
