/*
 * Maps the body of a reply from JSON to fields: an IP string, a cluster list, a map of version
 * numbers, two more version numbers and two block flags. SerializedName maps each snake_case JSON
 * key onto a camelCase field. The class is a plain bean with no logic, and every field can be read
 * and replaced through its getter and setter.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class GetIpBodyResponseModel {
    @SerializedName("ip")
    private String ip;
    @SerializedName("cluster")
    private List<String> cluster;
    /**
     * String keys map to Integer versions, and the whole map is null when the key is missing from
     * the JSON.
     */
    @SerializedName("file_version")
    private HashMap<String, Integer> fileVersion;
    /**
     * This is a boxed Integer, so a missing key leaves null rather than 0, and the same holds for
     * stringsVersion.
     */
    @SerializedName("gamification_version")
    private Integer gamificationVersion;
    @SerializedName("strings_version")
    private Integer stringsVersion;
    /**
     * This is a primitive boolean, so a missing key reads as false, and the same holds for
     * blockCorporate.
     */
    @SerializedName("block_consumer")
    private boolean blockConsumer;
    @SerializedName("block_corporate")
    private boolean blockCorporate;

    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }

    public List<String> getCluster() {
        return cluster;
    }
    public void setCluster(List<String> cluster) {
        this.cluster = cluster;
    }

    public HashMap<String, Integer> getFileVersion() {
        return fileVersion;
    }
    public void setFileVersion(HashMap<String, Integer> fileVersion) {
        this.fileVersion = fileVersion;
    }

    public Integer getGamificationVersion() {
        return gamificationVersion;
    }
    public void setGamificationVersion(Integer gamificationVersion) {
        this.gamificationVersion = gamificationVersion;
    }

    public Integer getStringsVersion() {
        return stringsVersion;
    }
    public void setStringsVersion(Integer stringsVersion) {
        this.stringsVersion = stringsVersion;
    }

    public boolean isBlockConsumer() {
        return blockConsumer;
    }
    public void setBlockConsumer(boolean blockConsumer) {
        this.blockConsumer = blockConsumer;
    }

    public boolean isBlockCorporate() {
        return blockCorporate;
    }
    public void setBlockCorporate(boolean blockCorporate) {
        this.blockCorporate = blockCorporate;
    }
}
