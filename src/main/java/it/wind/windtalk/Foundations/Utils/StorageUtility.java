package it.wind.windtalk.Foundations.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Utilities.Application;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class StorageUtility implements Serializable {

    /**
     * Nome del tag del logger
     */
    private static String TAG = StorageUtility.class.getSimpleName();

    /**
     * Instanza singleton della classe
     */
    private static StorageUtility instance = null;

    /**
     * Directory delle immagini
     */
    private File imageDirectory;

    /**
     * Directory dei video
     */
    private File videoDirectory;

    /**
     * Directory degli avatar
     */
    private File avatarDirectory;

    /**
     * Directory delle thumb degli avatar
     */
    private File thumbAvatarDirectory;

    /**
     * Directory delle thumb delle immagini
     */
    private File thumbImageDirectory;

    /**
     * Directory dell'audio
     */
    private File audioDirectory;

    private File downloadDirectory;


    private File invoiceDirectory;

    // Tipologia di file
    public static final String IMAGE_MEDIA = "IMAGE_MEDIA";
    public static final String VIDEO_MEDIA = "VIDEO_MEDIA";

    private static final int BUFFER_SIZE = 1024 * 1024;


    /**
     * Restituisce l'instanza della classe.
     *
     * @return StorageUtility
     */
    public static StorageUtility getInstance() {

        if (instance == null) {

            instance = new StorageUtility();
        } // if

        return instance;
    } // getInstance


    /**
     * Restituisce l'instanza della classe.
     *
     * @return StorageUtility
     */
    public static StorageUtility getInstance(Context context) {

        if (instance == null) {

            instance = new StorageUtility(context);
        } // if

        return instance;
    } // getInstance


    /**
     * Costruttore che usa il contesto dell'applicazione
     */
    public StorageUtility() {

        Context context = Application.getInstance();

        initStorage(context);
    } // StorageUtility


    public StorageUtility(Context context) {

        initStorage(context);
    } // StorageUtility


    private void initStorage(Context context) {
        File appPath = context.getDir("Messages", Context.MODE_PRIVATE);

        this.downloadDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk");
        this.imageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/images");
        this.videoDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/videos");

        this.avatarDirectory = this.getDirectory(appPath, "WindTalk/avatars");
        this.thumbAvatarDirectory = this.getDirectory(appPath, "WindTalk/thumbsAvatars");
        this.thumbImageDirectory = this.getDirectory(appPath, "WindTalk/thumbs");
        this.audioDirectory = this.getDirectory(appPath, "Audio");
        this.invoiceDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WindTalk/invoices");

        this.imageDirectory.mkdirs();
        this.videoDirectory.mkdirs();
        this.avatarDirectory.mkdirs();
        this.thumbAvatarDirectory.mkdirs();
        this.thumbImageDirectory.mkdirs();
        this.audioDirectory.mkdir();
        this.invoiceDirectory.mkdir();
    }

    public File getExternalAppDir() {
        return downloadDirectory;
    }

    /**
     * Restituisce, o crea, il percorso di directory richiesto
     *
     * @param parent    Percorso della cartella padre
     * @param directory Path della cartella da restituire. Esempio: WindTalk/images
     * @return <code>File</code> che rappresenta la directory richiesta.
     */
    private File getDirectory(File parent, String directory) {

        File dir = new File(parent, directory);

        dir.mkdir();

        return dir;
    } // getDirectory


    /**
     * Restituisce il file con il nome indicato all'interno della directory specificata
     *
     * @param directory Directory che deve contenere il file
     * @param name      Nome del file
     * @return <code>File</code> che rappresenta il file richiesto.
     * @throws IOException se il nome porta fuori dalla directory
     */
    private static File fileInDirectory(File directory, String name) throws IOException {

        File file = new File(directory.getAbsolutePath(), name);
        String base = directory.getCanonicalPath() + File.separator;

        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }

        return file;
    } // fileInDirectory


    public File createFile(String mediaType) {
        File file = null;
        String filename = null;
        File directory = null;

        switch (mediaType) {
            case IMAGE_MEDIA:
                filename = Utils.getTimestamp() + ".jpg";
                directory = imageDirectory;
                break;
            case VIDEO_MEDIA:
                filename = Utils.getTimestamp() + ".mp4";
                directory = videoDirectory;
                break;
            default:
                return null;
        }

        file = new File(directory.getAbsolutePath(), filename);

        try {
            file.createNewFile();
        } catch (Exception e) {
            ErrorManager.exception(e);
        }

        return file;
    }// createFile


    /**
     * Salva nello storage l'avatar di una chat
     *
     * @param img   immagine in byte
     * @param avKey avatar key
     */
    public void saveAvatarToStorage(byte img[], String avKey) {

        try {


            if (!avKey.contains(".jpg")) {

                avKey += ".jpg";
            } // if

            File file = fileInDirectory(avatarDirectory, avKey);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

            try {
                bos.write(img);
                bos.flush();
            } finally {
                bos.close();
            }

            Utils.refreshImagesGallery(file);

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveAvatarToStorage


    public void saveThumbAvatarToStorage(byte img[], String avKey) {

        try {


            if (!avKey.contains(".jpg")) {

                avKey += ".jpg";
            } // if

            File file = fileInDirectory(thumbAvatarDirectory, avKey);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

            bos.write(img);
            bos.flush();
            bos.close();

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveThumbAvatarToStorage

    public void saveThumbAvatarToStorage(Bitmap bitmap, String avKey) {

        try {
            File path = null;


            if (!avKey.contains(".jpg")) {
                avKey += ".jpg";
            }
            path = fileInDirectory(thumbAvatarDirectory, avKey);
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveThumbAvatarToStorage

    /**
     * Salva nello storage l'avatar copiandolo dalla cartella in cui lo prende
     *
     * @param pathFile percorso del file
     * @param avKey    avatar key
     */
    public void saveAvatarToStorage(String pathFile, String avKey) {

        try {


            if (!avKey.contains(".jpg")) {

                avKey += ".jpg";
            } // if

            File file = fileInDirectory(avatarDirectory, avKey);

            if (copyFile(pathFile, file.getAbsolutePath())) {
                Utils.refreshImagesGallery(file);
            }

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveAvatarToStorage


    /**
     * Salva nello storage l'immagine spostandola dalla cartella in cui la prende
     *
     * @param pathFile percorso del file
     * @param name     immagine key
     */
    public void saveImageToStorage(final String pathFile, String name) {

        try {
            File file;

            File file_from = new File(pathFile);

            file = fileInDirectory(imageDirectory, name);

            if (file_from.exists()) {
                if (!file_from.renameTo(file)) {
                    if (!copyFile(pathFile, file.getAbsolutePath())) {
                        throw new IOException("Unable to move " + pathFile);
                    }
                    file_from.delete();
                }

            }

            Utils.refreshImagesGallery(file);

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveImageToStorage

    /**
     * Salva nella cartella  l'immagine comprimendola
     *
     * @param img  immagine
     * @param name paramtero per rinominare il file
     * @return percorso dove è stato salvato il file
     */
    public String saveImageCompressedToStorage(byte img[], String name) {
        String path = "";

        try {

            File file = fileInDirectory(imageDirectory, name);

            if (!file.exists()) {

                UtilsAvatar.writeByteArrayToFileCompressed(img, file);

                Utils.refreshImagesGallery(file);
            } // if
            path = file.getAbsolutePath();

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
        return path;
    }


    /**
     * Salva sullo storage l'immagine
     *
     * @param img  array di byte che rappresentano l'immagine
     * @param name nome dell'immagine
     */
    public void saveImageToStorage(byte img[], String name) {

        try {

            File file = fileInDirectory(imageDirectory, name);

            UtilsAvatar.writeByteArrayToFile(img, file);

            Utils.refreshImagesGallery(file);
        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveImageToStorage

    /**
     * Salva sullo storage la thumbImage
     *
     * @param img  array di byte che rappresentano l'immagine
     * @param name nome dell'immagine
     */
    public void saveThumbToStorage(byte img[], String name) {

        try {

            File file = fileInDirectory(thumbImageDirectory, name);


            Logger.i("saveThumbToStorage", "" + file != null ? "" + file.canWrite() : "FILE NULL");


            UtilsAvatar.writeByteArrayToFile(img, file);

            Utils.refreshImagesGallery(file);
        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveThumbToStorage


    /**
     * Salva sullo storage l'audio
     *
     * @param img  array di byte che rappresentano l'audio
     * @param name nome dell'audio
     */
    public void saveAudioToStorage(byte img[], String name) {

        try {

            File file = fileInDirectory(audioDirectory, name);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

            bos.write(img);
            bos.flush();
            bos.close();
        } catch (Exception e) {

            try {
                Logger.hardLong(e.getMessage());
                ErrorManager.exception(e);

            } catch (Exception e1) {
                Logger.hardLong(e1.getMessage());
                ErrorManager.exception(e1);
            }
        } // try/catch
    } // saveAudioToStorage

    /**
     * Salva sullo storage il video
     *
     * @param video array di byte che rappresentano il video
     * @param name  nome del video
     */
    public void saveVideoToStorage(byte video[], String name) {

        try {
            File file = fileInDirectory(videoDirectory, name);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

            bos.write(video);
            bos.flush();
            bos.close();

            Utils.refreshImagesGallery(file);
        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveVideoToStorage

    /**
     * Salva sullo storage il video spostandolo dalla cartella in cui lo prende
     *
     * @param pathFile percorso del video
     * @param name     nome del video
     */
    public void saveVideoToStorage(final String pathFile, String name) {

        try {
            File file;

            File file_from = new File(pathFile);

            file = fileInDirectory(videoDirectory, name);

            if (file_from.exists()) {

                if (!file_from.renameTo(file)) {
                    if (!copyFile(pathFile, file.getAbsolutePath())) {
                        throw new IOException("Unable to move " + pathFile);
                    }
                    file_from.delete();
                }
            }

            Utils.refreshImagesGallery(file);

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // saveVideoToStorage


    public File loadFileAvatarFromStorage(String name) {

        File img = null;

        if (name != null && !name.isEmpty()) {
            try {

                img = new File(avatarDirectory.getAbsolutePath() + "/" + name);

            } catch (Exception e) {

                Logger.hardLong(e.getMessage());
                ErrorManager.exception(e);
            } // try/catch

            if (!img.exists())
                img = null;
        }

        return img;
    } // loadFileAvatarFromStorage


    public File loadFileThumbAvatarFromStorage(String name) {

        File img = null;

        if (name != null && !name.isEmpty()) {

            if (!name.contains(".jpg"))
                name += ".jpg";

            try {

                img = new File(thumbAvatarDirectory.getAbsolutePath() + "/" + name);

            } catch (Exception e) {

                Logger.hardLong(e.getMessage());
                ErrorManager.exception(e);
            } // try/catch

            if (!img.exists()) {
                try {
                    img = new File(avatarDirectory.getAbsolutePath() + "/" + name);

                } catch (Exception e) {

                    Logger.hardLong(e.getMessage());
                    ErrorManager.exception(e);
                } // try/catch

                if (img.exists()) {
                    img = resizeFileAvatar(img, name);
                } else
                    img = null;


            }
        }

        return img;
    } // loadFileThumbAvatarFromStorage

    private File resizeFileAvatar(File fileIn, String name) {
        File fileOut = null;

        try {
            // Load the source bitmap
            Bitmap srcBitmap = BitmapFactory.decodeFile(fileIn.getPath());

            // The longer side is scaled to 200 px, keeping the aspect ratio
            int srcWidth = srcBitmap.getWidth();
            int srcHeight = srcBitmap.getHeight();

            int dstWidth;
            int dstHeight;

            if (srcWidth > srcHeight) {
                dstWidth = 200;
                dstHeight = dstWidth * srcHeight / srcWidth;
            } else {
                dstHeight = 200;
                dstWidth = dstHeight * srcWidth / srcHeight;
            }

            Bitmap dstBitmap = Bitmap.createScaledBitmap(
                    srcBitmap,
                    dstWidth,
                    dstHeight,
                    false);
            saveThumbAvatarToStorage(dstBitmap, name);
            fileOut = new File(thumbAvatarDirectory.getAbsolutePath() + "/" + name);


        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return fileOut;
    }


    /**
     * Carica un'immagine dallo storage
     *
     * @param name nome dell'immagine
     */
    public File loadFileImageFromStorage(String name) {

        File img = null;

        try {

            img = new File(imageDirectory.getAbsolutePath(), name);

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch

        if (null == img || !img.exists() || img.length() == 0)
            img = null;

        return img;
    } // loadFileImageFromStorage


    /**
     * Carica una thumb dallo storage
     *
     * @param name nome dell'immagine
     */
    public File loadFileThumbFromStorage(String name) {

        File img = null;

        try {

            img = new File(thumbImageDirectory.getAbsolutePath(), name);

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch

        if (null == img || !img.exists() || img.length() == 0)
            img = null;

        return img;
    } // loadFileThumbFromStorage


    /**
     * Carica il video dallo storage
     *
     * @param name nome del video
     */
    public File loadFileVideoFromStorage(String name) {

        File video = null;

        try {

            video = new File(videoDirectory.getAbsolutePath(), name);

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch

        if (!video.exists() || video.length() == 0)
            video = null;

        return video;
    } // loadFileVideoFromStorage


    /**
     * Carica/restituisce un video a partire dal percorso specificato
     *
     * @param pathString Percorso al video.
     * @return <code>File</code> che rappresenta il video.
     */
    public File loadVideoFromStorageByPath(String pathString) {

        File video = null;

        try {
            video = new File(pathString);
        } catch (Exception e) {
            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        }//try/catch

        return video;
    }//loadVideoFromStorageByPath


    /**
     * Carica/restituisce l'immagine a partire dal percorso specificato
     *
     * @param pathString Percorso all'immagine.
     * @return <code>File</code> che rappresenta l'immagine.
     */
    public File loadImageFromStorageByPath(String pathString) {

        File image = null;

        try {
            image = new File(pathString);
        } catch (Exception e) {
            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        }//try/catch

        if (!image.exists())
            image = null;

        return image;
    }//loadImageFromStorageByPath


    /**
     * Salva una bitmap direttamente sullo storage
     *
     * @param bmp      Bitmap da salvare.
     * @param pathFile Percorso nel quale salvare l'immagine.
     */
    public void saveImageToStorageByBitmap(Bitmap bmp, String pathFile) {

        try {
            File file = new File(pathFile);
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            Utils.refreshImagesGallery(file);

        } catch (Exception e) {
            ErrorManager.exception(e);
        }//try/catch

    }//saveImageToStorageByBitmap


    /**
     * Carica i path delle immagini a partire dall'istanza della lista di file-name.
     *
     * @param context      Contesto corrente.
     * @param listFileName Lista di HashMap con key: <code>IMAGE_MEDIA</code> o <code>VIDEO_MEDIA</code> e relativo nome.
     * @return Lista di HashMap con key: <code>VIDEO_MEDIA</code>, <code>IMAGE_MEDIA</code> o <code>VIDEO_THUMB_MEDIA</code> e relativo percorso.
     */
    public List<HashMap<String, Object>> loadPathsByFileNameList(Context context, List<HashMap<String, Object>> listFileName) {

        List<HashMap<String, Object>> list = null;

        // Controllo i parametri d'ingresso
        if (!ErrorManager.check(null != listFileName)) {

            list = new ArrayList<>();

        } else {

            list = new ArrayList<>();

            for (HashMap<String, Object> map : listFileName) {

                try {

                    if (null != map.get(IMAGE_MEDIA)) {

                        HashMap<String, Object> newMap = new HashMap<String, Object>();
                        File image = loadFileImageFromStorage((String) map.get(IMAGE_MEDIA));
                        // A missing file keeps its entry, without a path, so that positions
                        // still match listFileName.
                        if (null != image) {
                            String path = "file://" + image;
                            newMap.put(IMAGE_MEDIA, path);
                        }
                        list.add(newMap);
                    } else if (null != map.get(VIDEO_MEDIA)) {

                        HashMap<String, Object> newMap = new HashMap<String, Object>();
                        File video = loadFileVideoFromStorage((String) map.get(VIDEO_MEDIA));
                        if (null != video) {
                            String path = "file://" + video;
                            String pathThumb = "file://" + loadFileThumbFromStorage((String) map.get("VIDEO_THUMB_MEDIA"));
                            newMap.put(VIDEO_MEDIA, path);
                            newMap.put("VIDEO_THUMB_MEDIA", pathThumb);
                        }

                        list.add(newMap);
                    }//if

                } catch (Exception e) {
                    ErrorManager.exception(e);
                }//try/catch
            }//for

        }//if

        return list;
    }//loadPathsByFileNameList


    /**
     * Carica l'audio dallo storage
     *
     * @param name nome del audio
     */
    public File loadAudioFromStorage(String name) {

        File audio = null;

        try {

            audio = new File(audioDirectory.getAbsolutePath(), name);
        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch

        return audio;
    } // loadAudioFromStorage


    /**
     * Elimina l'avatar dallo storage
     *
     * @param avKey nome di un avatar
     */
    public void deleteAvatarFromStorage(String avKey) {

        try {

            File file = fileInDirectory(avatarDirectory, avKey);

            boolean deleteFile = true;
            try {

                if (UtilsContact.isSupport(avKey)) {

                    deleteFile = false;
                } // if
            } catch (Throwable e) {

                ErrorManager.exception(e);
            } // try/catch

            if (deleteFile) {

                file.delete();
            } // if
        } catch (Exception e) {

            ErrorManager.exception(e);
        } // try/catch
    } // deleteAvatarFromStorage


    public void deleteThumbAvatarFromStorage(String avKey) {

        try {

            File file = fileInDirectory(thumbAvatarDirectory, avKey);

            boolean deleteFile = true;
            try {

                if (UtilsContact.isSupport(avKey)) {

                    deleteFile = false;
                } // if
            } catch (Throwable e) {

                ErrorManager.exception(e);
            } // try/catch

            if (deleteFile) {

                file.delete();
            } // if
        } catch (Exception e) {

            ErrorManager.exception(e);
        } // try/catch
    } // deleteThumbAvatarFromStorage


    public void deleteImageFromStorage(String name) {

        try {

            File file = fileInDirectory(imageDirectory, name);
            file.delete();
        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // deleteImageFromStorage


    /**
     * Cancella una tumbnail dallo storage
     *
     * @param name nome dell'imagine
     */
    public void deleteThumbImageFromStorage(String name) {

        try {

            File file = fileInDirectory(thumbImageDirectory, name);
            file.delete();
        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // deleteThumbImageFromStorage


    /**
     * Cancella un video dallo storage
     *
     * @param name dnome del video
     */
    public void deleteVideoFromStorage(String name) {

        try {

            File file = fileInDirectory(videoDirectory, name);
            file.delete();
        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // deleteVideoFromStorage


    /**
     * Cancella un audio dallo storage
     *
     * @param name nome dell'audio
     */
    public void deleteAudioFromStorage(String name) {

        try {

            File file = fileInDirectory(audioDirectory, name);
            file.delete();
        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    } // deleteAudioFromStorage

    static public void zip(String[] _files, String zipFileName) throws IOException {
        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * Estrai i file da un pacchetto zip nella locazione specificata
     *
     * @param zipFile  File Zip da estrarre
     * @param location Locazione di destinazione
     */
    public static void unzip(String zipFile, String location) throws IOException {
        ZipInputStream zin;

        try {
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }

            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze = null;

            try {
                while ((ze = zin.getNextEntry()) != null) {

                    // Skip entries that would escape the destination directory
                    if (("/" + ze.getName().replace('\\', '/') + "/").contains("/../")) {
                        continue;
                    }

                    String path = location + ze.getName();

                    if (ze.isDirectory()) {

                        File unzipFile = new File(path);

                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }

                    } else {

                        FileOutputStream fout = new FileOutputStream(path, false);

                        try {
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }

                            zin.closeEntry();

                        } finally {
                            fout.close();
                        }

                    }
                }
            } finally {
                zin.close();
            }

        } catch (Exception e) {
            Logger.e("Unzip exception", e);
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }//try/catch

    }//unzip


    public void saveInvoiceToStorage(byte invoice[], String pdfFileName) {
        try {

            File file = fileInDirectory(invoiceDirectory, pdfFileName);

            UtilsAvatar.writeByteArrayToFile(invoice, file);

        } catch (Exception e) {
            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch
    }


    public File loadFileInvoiceFromStorage(String fileName) {

        File file = null;

        try {

            file = new File(invoiceDirectory.getAbsolutePath(), fileName);

        } catch (Exception e) {

            Logger.hardLong(e.getMessage());
            ErrorManager.exception(e);
        } // try/catch

        if (null == file || !file.exists() || file.length() == 0)
            file = null;

        return file;
    } // loadFileInvoiceFromStorage

    public boolean copyFile(String sourceImagePath, String destinationImagePath) {
        boolean result=false;
        try {
            File source = new File(sourceImagePath);
            File destination = new File(destinationImagePath);

            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(destination);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            result=true;
        } catch (Exception e){
            ErrorManager.exception(e);
            result=false;
        }
        return result;
    }
}
