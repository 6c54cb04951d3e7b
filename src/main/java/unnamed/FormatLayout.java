package unnamed;

import de.waldheinz.fs.BlockDevice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The layout of a FAT32 file system on the whole card (no partition table): computed for a
 * capacity, with the boot sector, FS info sector and first FAT to write, or read from a boot
 * sector.
 */
public class FormatLayout
{
    private static final int RESERVED = 32;
    private static final int MIN_FAT32_CLUSTERS = 65525;
    public int sectorsPerCluster;
    public int infoSector = 1;
    private int reservedSectors = RESERVED;
    private long fatSize;
    private long totalSectors;
    private long clusters;
    private int sectorSize = 512;

    /**
     * @param sectors the card's capacity in sectors
     * @param sectorsPerCluster the cluster size wanted; halved while it leaves too few clusters
     *                          for FAT32
     * @param disk the card
     */
    public FormatLayout(long sectors, int sectorsPerCluster, BlockDevice disk)
    {
        try
        {
            sectorSize = disk.getSectorSize();
        }
        catch (IOException e)
        {
            // keep 512
        }
        totalSectors = sectors;
        this.sectorsPerCluster = sectorsPerCluster;
        while (true)
        {
            fatSize = (((sectors - RESERVED) / this.sectorsPerCluster + 2) * 4 + sectorSize - 1) / sectorSize;
            clusters = (sectors - RESERVED - 2 * fatSize) / this.sectorsPerCluster;
            if (clusters >= MIN_FAT32_CLUSTERS || this.sectorsPerCluster == 1)
                break;
            this.sectorsPerCluster /= 2;
        }
    }

    private FormatLayout()
    {
    }

    /** The layout that a boot sector describes. */
    public static FormatLayout read(ByteBuffer bootSector)
    {
        ByteBuffer b = bootSector.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        FormatLayout l = new FormatLayout();
        l.sectorSize = b.getShort(11) & 0xffff;
        l.sectorsPerCluster = b.get(13) & 0xff;
        l.reservedSectors = b.getShort(14) & 0xffff;
        int fat16 = b.getShort(22) & 0xffff;
        l.fatSize = fat16 != 0 ? fat16 : b.getInt(36) & 0xffffffffL;
        int total16 = b.getShort(19) & 0xffff;
        l.totalSectors = total16 != 0 ? total16 : b.getInt(32) & 0xffffffffL;
        l.infoSector = b.getShort(48) & 0xffff;
        return l;
    }

    public int getBootSectorIndex() {return 0;}

    /** Sectors from the boot sector to the first FAT. */
    public int getFatOffset() {return reservedSectors;}

    /** Sectors of one FAT. */
    public int getFatSize() {return (int) fatSize;}

    public ByteBuffer getBootBuffer()
    {
        ByteBuffer b = ByteBuffer.allocate(sectorSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{(byte) 0xEB, 0x58, (byte) 0x90}).put("MSWIN4.1".getBytes());
        b.putShort(11, (short) sectorSize).put(13, (byte) sectorsPerCluster).putShort(14, (short) reservedSectors);
        b.put(16, (byte) 2).put(21, (byte) 0xF8).putShort(24, (short) 63).putShort(26, (short) 255);
        b.putInt(28, getBootSectorIndex()).putInt(32, (int) totalSectors).putInt(36, (int) fatSize);
        b.putInt(44, 2).putShort(48, (short) infoSector).putShort(50, (short) 6);
        b.put(64, (byte) 0x80).put(66, (byte) 0x29).putInt(67, (int) (System.currentTimeMillis() / 1000));
        b.position(71);
        b.put("NO NAME    FAT32   ".getBytes());
        b.put(510, (byte) 0x55).put(511, (byte) 0xAA);
        b.rewind();
        return b;
    }

    public ByteBuffer getInfoBuffer()
    {
        ByteBuffer b = ByteBuffer.allocate(sectorSize).order(ByteOrder.LITTLE_ENDIAN);
        // the root directory holds cluster 2, so one cluster is in use and 3 is the next free
        b.putInt(0, 0x41615252).putInt(484, 0x61417272).putInt(488, (int) (clusters - 1)).putInt(492, 3);
        b.putInt(508, 0xAA550000);
        return b;
    }

    /** The FAT: media and end-of-chain marks, and the root directory's one cluster. */
    public ByteBuffer getFatBuffer()
    {
        ByteBuffer b = ByteBuffer.allocate((int) fatSize * sectorSize).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, 0x0FFFFFF8).putInt(4, 0x0FFFFFFF).putInt(8, 0x0FFFFFFF);
        return b;
    }
}
