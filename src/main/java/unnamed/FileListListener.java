/*
 * Callback that receives a FileListPacket from the card.
 */
package unnamed;

public interface FileListListener
{
    void onFileList(FileListPacket packet);
}
