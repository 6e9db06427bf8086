/*
 * Acts as an avatar file whose delete does nothing, so the stored image survives any delete call.
 */
package it.wind.windtalk.Services.Device.Storage.Media;

public class UndeletableAvatarMediaFile extends AvatarMediaFile {

    public UndeletableAvatarMediaFile(String filename) {
        super(filename);
    }

    @Override
    public void delete() {

    }

}
