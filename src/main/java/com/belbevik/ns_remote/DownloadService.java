/*
 * Browses folders on a computer and downloads files from it, using UDP control messages and a TCP
 * data stream. explore and back send a request and read a header reply whose second colon field is
 * an entry count. They then read one packet naming the current folder and one packet per entry,
 * and return a list whose first item is that folder. The two download methods ask for each file by
 * name, and on a READY reply receiveFile opens a fresh TCP connection, streams the bytes into a
 * folder on external storage and shows progress in the dialog. Socket and I/O failures are
 * reported as toasts instead of being thrown.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Class DownloadService
 * Manage download and explore mode, transmit request to server,
 * get response from server via socket and display results.
 *
 */
public class DownloadService extends CommunicationService {
    /**
     * The connection and streams of the transfer in progress; receiveFile assigns them afresh for
     * every file, and its error path closes the ones it can reach.
     */
    private Socket tcpSocket;
    private DataOutputStream fileToComputer;
    private DataInputStream fileFromComputer;
    private FileOutputStream fos;
    private FileInputStream fis;

    /**
     * Basic constructor
     * @param main Calling activity
     */
    public DownloadService(Activity main, String ipAddress) {super(main, ipAddress);}

    /**
     * Send server explore folder request
     * @param folderPath Folder path to access
     * @return Array list of computer file which contains files informations
     */
    public ArrayList<ComputerFile> explore(String folderPath) {
        // The list stays empty if the reply header does not match or the first receive fails;
        // entries parsed before a later error are kept and returned.
        ArrayList<ComputerFile> filesList = new ArrayList<>();
        try {

            // The request is the EXPLORE keyword, a colon and the folder path;
            // sendTransferMessage, udpSocket and TIMEOUT come from CommunicationService.
            sendTransferMessage(EXPLORE + ":" + folderPath);

            byte[] incomingData = new byte[TRANSFER_MSG_SIZE];

            DatagramPacket incomingPacket = new DatagramPacket(incomingData, incomingData.length);

            // Each receive below blocks for at most TIMEOUT milliseconds; on expiry the socket
            // throws SocketTimeoutException, which is caught as InterruptedIOException.
            udpSocket.setSoTimeout(TIMEOUT);
            udpSocket.receive(incomingPacket);

            byte[] data = incomingPacket.getData();
            // Only the received length is decoded, because the shared buffer may still hold bytes
            // of a longer earlier packet.
            String okMsg = new String(data, 0, incomingPacket.getLength());

            String[] splitted = okMsg.split(":");

            // The header looks like EXPLORE:count, so "EXPLORE:3" announces three entry packets
            // after the folder packet.
            if (splitted[0].equals(EXPLORE)) {

                DatagramPacket fileToReceive = new DatagramPacket(incomingData, incomingData.length);
                udpSocket.receive(fileToReceive);

                byte[] fData = fileToReceive.getData();
                String currentDir = new String(fData, 0, fileToReceive.getLength());

                // The current folder goes first, with size 0 and an empty third field, so callers
                // find it at index 0 ahead of the entries.
                filesList.add(new ComputerFile(currentDir, 0, ""));

                // Files
                for(int i = 0; i < Integer.parseInt(splitted[1]); i++) {
                    // The same buffer is reused for every packet; each one is turned into a String
                    // before the next receive overwrites it.
                    DatagramPacket fileReceived = new DatagramPacket(incomingData, incomingData.length);
                    udpSocket.receive(fileReceived);

                    byte[] fileData = fileReceived.getData();
                    String fileName = new String(fileData, 0, fileReceived.getLength());

                    String[] cFile = fileName.split(":");

                    // Each entry packet holds a colon-separated name, a size in bytes and a third
                    // field, passed in that order to ComputerFile.
                    filesList.add(new ComputerFile(cFile[0], Long.parseLong(cFile[1]), cFile[2]));
                }
            }
        }
        catch (SocketException e){Util.showToast(main, "Unable to use port number 8005");}
        catch (InterruptedIOException e){Util.showToast(main, "Timeout : No response from " + ipAddress);}
        catch (IOException e) {Util.showToast(main, "Unable to read response from " + ipAddress);}

        return filesList;
    }

    /**
     * Get parent folder
     * @return Array list of computer file
     */
    public ArrayList<ComputerFile> back() {
        ArrayList<ComputerFile> filesList = new ArrayList<>();
        try {
            // The same exchange as explore, but the request carries no path and the reply header
            // must start with BACK.
            sendTransferMessage(BACK);

            byte[] incomingData = new byte[TRANSFER_MSG_SIZE];

            DatagramPacket incomingPacket = new DatagramPacket(incomingData, incomingData.length);

            udpSocket.setSoTimeout(TIMEOUT);
            udpSocket.receive(incomingPacket);

            byte[] data = incomingPacket.getData();
            String okMsg = new String(data, 0, incomingPacket.getLength());

            String[] splitted = okMsg.split(":");

            if (splitted[0].equals(BACK)) {

                DatagramPacket fileToReceive = new DatagramPacket(incomingData, incomingData.length);
                udpSocket.receive(fileToReceive);

                byte[] fData = fileToReceive.getData();
                String currentDir = new String(fData, 0, fileToReceive.getLength());

                filesList.add(new ComputerFile(currentDir, 0, ""));

                // Files
                for(int i = 0; i < Integer.parseInt(splitted[1]); i++) {
                    DatagramPacket fileReceived = new DatagramPacket(incomingData, incomingData.length);
                    udpSocket.receive(fileReceived);

                    byte[] fileData = fileReceived.getData();
                    String fileName = new String(fileData, 0, fileReceived.getLength());

                    String[] cFile = fileName.split(":");

                    filesList.add(new ComputerFile(cFile[0], Long.parseLong(cFile[1]), cFile[2]));
                }
            }
        }
        catch (SocketException e){Util.showToast(main, "Unable to use port number 8005");}
        catch (InterruptedIOException e){Util.showToast(main, "Timeout : No response from " + ipAddress);}
        catch (IOException e) {Util.showToast(main, "Unable to read response from " + ipAddress);}

        return filesList;
    }

    /**
     * Ask download file when single click on it
     * @param receivedFile Clicked file
     * @param dialog Progress dialog
     */
    public void askDownloadSingleFile(final ComputerFile receivedFile, final Dialog dialog) {
        // A dim-screen wake lock keeps the device awake for the whole exchange and is released
        // after the try block, also after a caught failure.
        PowerManager pm = (PowerManager) main.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wl");
        wl.acquire();

        // Dialog views are changed through runOnUiThread, so this method can run on a worker
        // thread while it blocks on sockets.
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView fileNameTextView = (TextView) dialog.findViewById(R.id.transferDialogFileNameTextView);
                fileNameTextView.setText(receivedFile.getName());
                ImageView fileTypeImageView = (ImageView) dialog.findViewById(R.id.transferDialogFileTypeImageView);
                fileTypeImageView.setImageResource(receivedFile.getTypeResource());
                TextView fileTransferredTextView = (TextView) dialog.findViewById(R.id.transferDialogFileNumberTextView);
                fileTransferredTextView.setText("1 / 1");
            }
        });

        try {
            // The request names the file only; the first colon field of the reply decides whether
            // the transfer starts.
            sendTransferMessage(RECEIVEFILE + ":" + receivedFile.getName());

            byte[] incomingData = new byte[TRANSFER_MSG_SIZE];

            DatagramPacket incomingPacket = new DatagramPacket(incomingData, incomingData.length);

            udpSocket.setSoTimeout(TIMEOUT);
            udpSocket.receive(incomingPacket);

            byte[] data = incomingPacket.getData();
            String okMsg = new String(data, 0, incomingPacket.getLength());


            // READY hands over to receiveFile, which blocks until the whole file is written;
            // NOREADY only shows a toast, and any other keyword does nothing before the dialog
            // closes.
            if (okMsg.split(":")[0].equals(READY)) {
                receiveFile(receivedFile, dialog);
            }
            else if(okMsg.split(":")[0].equals(NOREADY)) {
                Util.showToast(main, "Unable to download file !");
            }

            // This dismisses the dialog in every outcome that throws nothing; the catch blocks
            // dismiss it themselves.
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        }
        catch (SocketException e) {
            Util.showToast(main, "Unable to use port number 8005");
            dialog.dismiss();
        }
        catch (InterruptedIOException e) {
            Util.showToast(main, "Timeout : No response from " + ipAddress);
            dialog.dismiss();
        }
        catch (IOException e) {
            Util.showToast(main, "Unable to read response from " + ipAddress);
            dialog.dismiss();
        }

        wl.release();
    }

    /**
     * Ask download files when multiple files are marked
     * @param markedFiles Array list of marked files
     * @param dialog Progress dialog
     */
    public void askDownloadMultipleFile(final ArrayList<ComputerFile> markedFiles, final Dialog dialog) {
        PowerManager pm = (PowerManager) main.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wl");
        wl.acquire();

        // Counts files whose reply was handled. The dialog closes when this reaches the list size,
        // or when the computer refuses a file and the rest are not asked for.
        int alreadyReceived = 0;
        final int toReceive = markedFiles.size();

        for(final ComputerFile receivedFile : markedFiles) {
            // The values are copied into finals because the Runnable cannot capture the changing
            // counter; with three files, the second pass shows "2 / 3".
            final int fileNumber = alreadyReceived + 1;
            final int fileCount = toReceive;
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView fileNameTextView = (TextView) dialog.findViewById(R.id.transferDialogFileNameTextView);
                    fileNameTextView.setText(receivedFile.getName());
                    ImageView fileTypeImageView = (ImageView) dialog.findViewById(R.id.transferDialogFileTypeImageView);
                    fileTypeImageView.setImageResource(receivedFile.getTypeResource());
                    TextView fileTransferredTextView = (TextView) dialog.findViewById(R.id.transferDialogFileNumberTextView);
                    fileTransferredTextView.setText(fileNumber + " / " + fileCount);
                }
            });

            try {
                sendTransferMessage(RECEIVEFILE + ":" + receivedFile.getName());

                byte[] incomingData = new byte[TRANSFER_MSG_SIZE];

                DatagramPacket incomingPacket = new DatagramPacket(incomingData, incomingData.length);

                udpSocket.setSoTimeout(TIMEOUT);
                udpSocket.receive(incomingPacket);

                byte[] data = incomingPacket.getData();
                String okMsg = new String(data, 0, incomingPacket.getLength());

                // Here a refusal must equal NOREADY exactly; it closes the dialog, and the break
                // skips the remaining files.
                if (okMsg.split(":")[0].equals(READY)) {
                    receiveFile(receivedFile, dialog);
                }
                else if(okMsg.equals(NOREADY)) {
                    Util.showToast(main, "Unable to download file !");
                    dialog.dismiss();
                    break;
                }

                // The counter grows only after a READY or unrecognized reply; after a caught
                // exception the loop moves to the next file without counting the failed one.
                if(++alreadyReceived == toReceive) {
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
            catch (SocketException e) {
                Util.showToast(main, "Unable to use port number 8005");
                dialog.dismiss();
            }
            catch (InterruptedIOException e) {
                Util.showToast(main, "Timeout : No response from " + ipAddress);
                dialog.dismiss();
            }
            catch (IOException e) {
                Util.showToast(main, "unable to read response from " + ipAddress);
                dialog.dismiss();
            }
        }

        wl.release();
    }

    /**
     * Receive file over data-stream
     * @param receivedFile Computer File to receive
     * @param dialog Progress dialog
     */
    private void receiveFile(final ComputerFile receivedFile, Dialog dialog) {
        // The progress views are looked up once here and then updated through runOnUiThread as
        // parts arrive.
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        final TextView progressTextView = (TextView) dialog.findViewById(R.id.progressTextView);
        try {
            // Files land in an NSRemoteFolder directory at the root of external storage, created
            // on first use.
            File folder = new File(Environment.getExternalStorageDirectory(),"NSRemoteFolder");
            if(!folder.exists()) {
                folder.mkdir();
            }

            final File file = new File(folder, receivedFile.getName());
            // Canonical paths resolve ".." and links, so a name such as "../x" resolves outside
            // the folder and is refused before anything is written.
            if (!isInsideFolder(folder, file)) {
                throw new IOException("Invalid file name: " + receivedFile.getName());
            }

            // createNewFile leaves an existing file in place, and FileOutputStream then truncates
            // it, so a repeated download overwrites the old copy.
            file.createNewFile();

            fos = new FileOutputStream(file);

            // Each file gets its own TCP connection to the computer on TRANSFER_TCP_PORT.
            tcpSocket = new Socket(ipAddress, TRANSFER_TCP_PORT);
            fileToComputer = new DataOutputStream(tcpSocket.getOutputStream());
            fileFromComputer = new DataInputStream(tcpSocket.getInputStream());

            long transferred = 0;
            long fileSize = receivedFile.getSize();
            // With part size N, a 2.5N-byte file gives 3 parts of N, N and 0.5N. An exact multiple
            // such as 2N also gives 3 parts, the last one zero bytes long, so readFully reads
            // nothing for it.
            int partQuantity = (int) (fileSize / TRANSFER_MSG_SIZE) + 1;

            for(int i = 1 ; i <= partQuantity; i++) {
                byte[] datas = new byte[(int) Math.min(fileSize, TRANSFER_MSG_SIZE)];

                // readFully blocks until the whole part has arrived and throws EOFException if the
                // stream ends early.
                fileFromComputer.readFully(datas, 0, datas.length);

                fos.write(datas, 0, datas.length);

                // Subtracting a full part leaves the remaining size, which becomes zero or
                // negative only after the last part.
                fileSize -= TRANSFER_MSG_SIZE;

                transferred += datas.length;
                if(receivedFile.getSize() > 0) {
                    // Multiplying before dividing keeps integer precision, so 0.4 of the file
                    // shows 40; the size check above avoids dividing by zero for empty files.
                    final int percentage = (int) (transferred * 100 / receivedFile.getSize());
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(percentage);
                            if(percentage >= 100) {
                                progressTextView.setText("Transfer complete !");
                            } else {
                                progressTextView.setText(percentage + " %");
                            }
                        }
                    });
                }
            }

            // END is written back over the same connection after the last part, before the streams
            // are closed.
            fileToComputer.write("END".getBytes());

            fos.close();
            tcpSocket.close();
            fileFromComputer.close();
            fileToComputer.close();
        }
        catch (Exception e) {
            // Any Exception lands here, including a refused file name, and produces a single
            // generic toast.
            Util.showToast(main, "Error during file download !");
            // A transfer that breaks off closes its file and socket too.
            try {
                if (fos != null) fos.close();
                if (tcpSocket != null) tcpSocket.close();
            } catch (IOException closeError) {}
        }
    }

    /**
     * Check that a file lies within the given folder
     * @param folder Base folder
     * @param file File to check
     * @return true if the file is located inside the folder
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator stops a sibling folder such as NSRemoteFolderX from passing the
        // prefix test.
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

}
