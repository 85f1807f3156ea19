/*
 * Uploads local files to a computer. For each file it announces the size and name over the
 * inherited UDP socket and waits up to TIMEOUT for a reply. Only when that reply equals READY does
 * it stream the bytes over a new TCP connection to TRANSFER_TCP_PORT. The single-file and
 * multi-file entry points share this announce-then-send sequence and both call sendFile, which
 * reuses the instance fields for the file stream, socket and data streams. Network calls block the
 * calling thread, while every dialog and toast update is posted to the UI thread with
 * runOnUiThread.
 */
package com.belbevik.ns_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class UploadService extends CommunicationService
{

    /**
     * Each sendFile call sets these fresh, and they hold only the current transfer; afterwards
     * they still reference the closed objects.
     */
    private DataOutputStream fileToComputer;
    private DataInputStream fileFromComputer;
    private Socket tcpSocket;
    private FileInputStream fis;
    private FileOutputStream fos;

    public UploadService (Activity activity, String address)
    {
        super(activity, address);
    }

    public void askUploadSingleFile(final AndroidFile sendedFile, final Dialog dialog)
    {
        // The wake lock keeps the screen on at dim level so the device does not sleep
        // mid-transfer; every catch block falls through to the release at the end.
        PowerManager powerManager = (PowerManager) main.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wl");
        wl.acquire();

        // The dialog labels are set on the UI thread because this method itself blocks on the
        // network; a single upload always shows 1 / 1.
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView fileNameTextView = (TextView) dialog.findViewById(R.id.transferDialogFileNameTextView);
                fileNameTextView.setText(sendedFile.getName());

                ImageView fileTypeImageView = (ImageView) dialog.findViewById(R.id.transferDialogFileTypeImageView);
                fileTypeImageView.setImageResource(sendedFile.getTypeResource());

                TextView fileTransferredTextView = (TextView) dialog.findViewById(R.id.transferDialogFileNumberTextView);
                fileTransferredTextView.setText("1 / 1");
            }
        });


        try {
            // The message is SENDFILE, the length and the name joined by colons, e.g. a 2048-byte
            // notes.txt gives SENDFILE's value, then 2048, then notes.txt; the name comes last, so
            // any colons inside it come after the second separator.
            sendTransferMessage(SENDFILE + ":" + sendedFile.length() + ":" + sendedFile.getName());
            byte[] buffer = new byte[TRANSFER_MSG_SIZE];
            DatagramPacket packetReceived = new DatagramPacket(buffer, buffer.length);
            // The receive blocks for at most TIMEOUT milliseconds; on expiry it throws
            // SocketTimeoutException, an InterruptedIOException, which lands in the timeout
            // handler below.
            udpSocket.setSoTimeout(TIMEOUT);
            udpSocket.receive(packetReceived);

            // Only the received length is decoded, so leftover buffer bytes do not affect the
            // comparison with READY; any other reply skips the file without an error but still
            // closes the dialog.
            String result = new String(packetReceived.getData(), 0, packetReceived.getLength());
            if (result.equals(READY)) {
                sendFile(sendedFile, dialog);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (SocketException sockException) {

            // SocketException and InterruptedIOException both extend IOException, so these
            // handlers must stay before the general one or they would be unreachable and fail to
            // compile.
            Util.showToast(main, "Unable to use port number 8005");
            dialog.dismiss();

        } catch (InterruptedIOException iioException) {

            Util.showToast(main, "Timeout : No response from " + ipAddress);
            dialog.dismiss();

        } catch (IOException ioException) {

            Util.showToast(main, "Unable to read response from " + ipAddress);
            dialog.dismiss();

        }


        wl.release();
    }

    @SuppressLint("Wakelock")
    public void askUploadMultipleFile(ArrayList<AndroidFile> fileList, final Dialog dialog)
    {
        PowerManager powerManager = (PowerManager) main.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wl");
        wl.acquire();

        // alreadySent counts only files whose exchange finished without an exception, and it
        // drives both the progress label and the final dismiss.
        int alreadySent = 0;
        int toSend = fileList.size();

        for(final AndroidFile sendedFile : fileList) {
            // These are copied into final locals for the Runnable. Because a failed file does not
            // advance alreadySent, a label can repeat: with three files where the first fails, the
            // second also shows 1 / 3.
            final int currentFileNumber = alreadySent + 1;
            final int totalFileCount = toSend;

            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView fileNameTextView = (TextView) dialog.findViewById(R.id.transferDialogFileNameTextView);
                    fileNameTextView.setText(sendedFile.getName());

                    ImageView fileTypeImageView = (ImageView) dialog.findViewById(R.id.transferDialogFileTypeImageView);
                    fileTypeImageView.setImageResource(sendedFile.getTypeResource());

                    TextView fileTransferredTextView = (TextView) dialog.findViewById(R.id.transferDialogFileNumberTextView);
                    fileTransferredTextView.setText(currentFileNumber  + " / " + totalFileCount);
                }
            });

            try {
                sendTransferMessage(SENDFILE + ":" + sendedFile.length() + ":" + sendedFile.getName());
                byte[] buffer = new byte[TRANSFER_MSG_SIZE];
                DatagramPacket packetReceived = new DatagramPacket(buffer, buffer.length);
                udpSocket.setSoTimeout(TIMEOUT);
                udpSocket.receive(packetReceived);

                String result = new String(packetReceived.getData(), 0, packetReceived.getLength());

                if (result.equals(READY)) {
                    sendFile(sendedFile, dialog);
                }

                // The dialog is dismissed only after the last file succeeds, and an empty list
                // never enters the loop, so nothing is dismissed. A failure dismisses the dialog
                // in its catch, yet the loop goes on to the next file.
                alreadySent++;
                if (alreadySent == toSend && dialog != null && dialog.isShowing())
                    dialog.dismiss();

            } catch (SocketException sockException) {

                Util.showToast(main, "Unable to use port number 8005");
                dialog.dismiss();

            } catch (InterruptedIOException iioException) {

                Util.showToast(main, "Timeout : No response from " + ipAddress);
                dialog.dismiss();

            } catch (IOException ioException) {

                Util.showToast(main, "Unable to read response from " + ipAddress);
                dialog.dismiss();
            }

        }

        wl.release();
    }

    /**
     * Streams the file over a new TCP connection in chunks of at most TRANSFER_MSG_SIZE bytes,
     * posting a percentage to the dialog after each chunk, then waits for a short reply before
     * closing. Any exception shows a toast and closes the file and socket without rethrowing, so
     * the callers carry on as if the upload had finished.
     */
    private void sendFile (final File sendedFile, final Dialog dialog)
    {

        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        final TextView progressTextView = (TextView) dialog.findViewById(R.id.progressTextView);

        try {
            fis = new FileInputStream(sendedFile);

            tcpSocket = new Socket(ipAddress, TRANSFER_TCP_PORT);
            fileToComputer = new DataOutputStream(tcpSocket.getOutputStream());
            fileFromComputer = new DataInputStream(tcpSocket.getInputStream());

            long transferred = 0;
            long fileSize = sendedFile.length();

            // fileSize counts down by the full chunk size while the loop runs as long as it is
            // non-negative. With 1024-byte chunks a 2500-byte file sends 1024, 1024 and 452 bytes
            // (2500, then 1476, then 452, then -572). An exact 2048-byte file ends with a
            // zero-length write, and an empty file sends a single empty chunk.
            while (fileSize >= 0) {
                // Math.min bounds the value by TRANSFER_MSG_SIZE, so the int cast cannot overflow
                // for large files.
                byte[] fileBuffer = new byte[(int)Math.min(fileSize, TRANSFER_MSG_SIZE)];
                fis.read(fileBuffer);
                fileToComputer.write(fileBuffer);
                fileSize -= TRANSFER_MSG_SIZE;

                transferred += fileBuffer.length;
                // This guard avoids dividing by zero, so an empty file never updates the bar. For
                // example, after 500 of 2000 bytes the bar shows 25 %, and the last chunk gives
                // 100 and the completion text.
                if (sendedFile.length() > 0) {

                    final int percentage = (int) ((transferred * 100) / sendedFile.length());

                    main.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {

                              progressBar.setProgress(percentage);

                              if (percentage >= 100)
                                  progressTextView.setText("Transfer complete !");
                              else
                                  progressTextView.setText(percentage + " %");
                          }
                      }
                    );
                }
            }

            // Reads exactly as many bytes as "END" encodes to and blocks until they arrive, so the
            // socket is closed only after the computer answers.
            byte[] datas = new byte["END".getBytes().length];
            fileFromComputer.readFully(datas, 0, datas.length);

            fis.close();
            tcpSocket.close();
            fileFromComputer.close();
            fileToComputer.close();

        } catch (Exception e) {

            Util.showToast(main, "Error during file upload !");
            // A transfer that breaks off closes its file and socket too.
            try {
                if (fis != null) fis.close();
                if (tcpSocket != null) tcpSocket.close();
            } catch (IOException closeError) {}

        }
    }
}
