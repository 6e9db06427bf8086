/*
 * Holds one place result's name, address text, icon URL and nested geometry as received, with
 * plain getters and setters and no checks.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * One place of a place search: its name, address, icon URL and geometry.
 */
public class PoiResultsResponseModel {
    private String name;
    private String vicinity;
    private String icon;
    /**
     * A reply without geometry leaves this null, so callers must null-check it before reading the
     * position.
     */
    private GeometryResponseModel geometry;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }
    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public GeometryResponseModel getGeometry() {
        return geometry;
    }
    public void setGeometry(GeometryResponseModel geometry) {
        this.geometry = geometry;
    }
}
