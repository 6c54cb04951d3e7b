/*
 * Listens on a UDP port on its own thread and passes each received datagram to registered
 * callbacks. The constructor binds the socket and starts the thread at once. run blocks in
 * receive, and dispatchPacket reads a command code, notifies every packet-arrival listener, then
 * builds the matching packet object and hands it to the listeners of that kind. Each listener list
 * is guarded by its own lock, and a bit in flags records which kinds of listener have been
 * registered. stop ends the loop by clearing the thread reference and closing the socket.
 */
package com.peldenex.wifi.api;

import com.peldenex.wifi.debug.DXTdebug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ReportPacket;
import unnamed.DeviceInfoPacket;
import unnamed.FileListPacket;
import unnamed.ControlPacket;
import unnamed.PlayStatePacket;
import unnamed.ConfigPacket;
import unnamed.ProgressInfo;
import unnamed.PlaybackPacket;
import unnamed.ResultInfo;
import unnamed.ErrorInfo;
import unnamed.StatusListener;
import unnamed.ConnectListener;
import unnamed.ReportListener;
import unnamed.ResetListener;
import unnamed.PacketArrivalListener;
import unnamed.FileListListener;
import unnamed.PlayStateListener;
import unnamed.ConfigListener;
import unnamed.DeviceResultListener;
import unnamed.ControlListener;
import unnamed.DeviceInfo;
import unnamed.PacketHelper;
import unnamed.StatusFrame;

public class UDPReceiver implements Runnable
{
    /**
     * One list per callback kind. Each list is also the lock for its own add, remove and dispatch,
     * so a registration from another thread waits while a dispatch over that list runs.
     */
    private ArrayList connectListeners = new ArrayList();
    private ArrayList packetListeners = new ArrayList();
    private ArrayList statusListeners = new ArrayList();
    private ArrayList reportListeners = new ArrayList();
    private ArrayList resetListeners = new ArrayList();
    private ArrayList playStateListeners = new ArrayList();
    private ArrayList fileListListeners = new ArrayList();
    private ArrayList configListeners = new ArrayList();
    private ArrayList playbackListeners = new ArrayList();
    private ArrayList controlListeners = new ArrayList();


    /**
     * Time taken from the most recent POLL packet; it is written on the receive thread and read
     * through getLastTime.
     */
    private long lastTime;
    /**
     * Expected host name that each POLL packet is compared against; while it differs from the
     * packet's name, or was never set, every POLL fires the reset listeners.
     */
    private String hostName;
    private Thread receiveThread;
    /**
     * Bitmask of listener kinds, with one bit per kind, as passed to updateFlag from each add
     * method.
     */
    private int flags = 0;
    private DatagramSocket socket;
    private int port;

    public UDPReceiver(int port, InetAddress inetAddress) throws SocketException
    {
        this.port = port;
        try
        {
            flags = 0;
            // Binding can fail, for example when the port is already in use; the SocketException
            // is logged and rethrown, so the caller gets no receiver.
            socket = new DatagramSocket(port);
            // Sets the traffic-class byte on packets sent from this socket; the network may ignore
            // it.
            socket.setTrafficClass(0x18);

            // The thread starts before the constructor returns, so datagrams that arrive before
            // any listener is added reach no listener of their kind.
            receiveThread = new Thread(this);
            receiveThread.start();
        }
        catch (SocketException ex)
        {
            DXTdebug.debug_Format("exception:" + ex);
            ex.printStackTrace();
            throw ex;
        }
    }

    @Override
    public void run()
    {
        // The loop runs only while this thread is still the one stored in receiveThread; stop
        // clears that field, so the next check ends the loop.
        while (Thread.currentThread() == receiveThread)
        {
            // A fresh buffer per datagram keeps arrays already handed to packet objects from being
            // overwritten by the next receive. MAX_PACKET_SIZE bounds what is read, and longer
            // datagrams are cut to that length.
            byte[] buf = new byte[PacketHelper.MAX_PACKET_SIZE];
            DatagramPacket pack = new DatagramPacket(buf, buf.length);

            try
            {
                // Blocks until a datagram arrives. After stop closes the socket this call throws,
                // the catch below ignores it, and the loop condition then fails; other receive
                // errors just move on to the next datagram.
                socket.receive(pack);
                dispatchPacket(pack);
            }
            catch (IOException ex)
            {

            }

        }
    }

    /**
     * Sets the mask bits when add is true and clears them otherwise; for example flags 0x21 with
     * add false and mask 1 gives 0x20.
     */
    private void updateFlag(boolean add, int mask)
    {
        if (add) flags |= mask;
        else flags &= ~mask;
    }

    /**
     * Bit 1 shows whether any packet listener is registered. The other bits stay set once an add
     * method sets them, because this class has no way to remove those listeners.
     */
    public int getFlags() {return flags;}

    public void addPacketListener(PacketArrivalListener pl)
    {
        synchronized (packetListeners)
        {
            packetListeners.add(pl);
            updateFlag(true, 1);
        }
    }

    public void removePacketListener(PacketArrivalListener pl)
    {
        synchronized (packetListeners)
        {
            packetListeners.remove(pl);
            // Recomputes bit 1 from the list after removal, so the bit clears only when the last
            // packet listener is gone. remove drops one matching entry, so a listener added twice
            // must be removed twice.
            updateFlag(!packetListeners.isEmpty(), 1);
        }
    }

    public void addConnectListener(ConnectListener cl)
    {
        synchronized (connectListeners)
        {
            connectListeners.add(cl);
            updateFlag(true, 2);
        }
    }

    public void addStatusListener(StatusListener sl)
    {
        synchronized (statusListeners)
        {
            statusListeners.add(sl);
            updateFlag(true, 0x20);
        }
    }

    public void addControlListener(ControlListener cl)
    {
        synchronized (controlListeners)
        {
            controlListeners.add(cl);
            updateFlag(true, 0x800);
        }
    }

    public void addReportListener(ReportListener rl)
    {
        synchronized (reportListeners)
        {
            reportListeners.add(rl);
            updateFlag(true, 0x200);
        }
    }

    public void addResetListener(ResetListener rl)
    {
        synchronized (resetListeners)
        {
            resetListeners.add(rl);
            updateFlag(true, 0x40);
        }
    }

    public void addPlayStateListener(PlayStateListener psl)
    {
        synchronized (playStateListeners)
        {
            playStateListeners.add(psl);
            updateFlag(true, 0x80);
        }
    }

    public void addFileListListener(FileListListener fll)
    {
        synchronized (fileListListeners)
        {
            fileListListeners.add(fll);
            updateFlag(true, 0x100);
        }
    }

    public void addConfigListener(ConfigListener cl)
    {
        synchronized (configListeners)
        {
            configListeners.add(cl);
            updateFlag(true, 0x400);
        }
    }

    public void addPlaybackListener(DeviceResultListener rl)
    {
        synchronized (playbackListeners)
        {
            playbackListeners.add(rl);
            updateFlag(true, 4);
        }
    }

    public void setHostName(String hn) {hostName = hn;}

    public String getHostName() {return hostName;}

    public DatagramSocket getSocket() {return socket;}

    public long getLastTime() {return lastTime;}

    private void setLastTime(long t) {lastTime = t;}

    /**
     * Clearing receiveThread first means that when close makes the blocked receive throw, run sees
     * the field no longer matches and exits instead of receiving again. Any exception from close
     * is ignored.
     */
    public void stop()
    {
        receiveThread = null;
        try
        {
            socket.close();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Runs on the receive thread, and every callback runs there while the lock on its list is
     * held. A slow listener therefore delays all later datagrams, and a callback must not add or
     * remove listeners of its own kind while that list is being iterated.
     */
    private void dispatchPacket(DatagramPacket packet)
    {
        int cmd = PacketHelper.getCommandFromPacket(packet);
        // Every datagram, whatever its command, first notifies the packet-arrival listeners; a
        // command that matches no case below stops after this step.
        synchronized (packetListeners)
        {
            for (Iterator i = packetListeners.iterator(); i.hasNext(); )
            {
                PacketArrivalListener l = (PacketArrivalListener) i.next();
                l.onPacketArrived();
            }
        }
        switch (cmd)
        {
            case PacketHelper.POLL:
            {
                // Records the packet's time, then compares the packet's host name with hostName.
                // For instance, with hostName "A", a POLL naming "B" calls onReset on each reset
                // listener, while one naming "A" calls nothing.
                DeviceInfoPacket dipacket = new DeviceInfoPacket(packet.getData(), packet.getLength());
                setLastTime(dipacket.getTime());
                if (!(dipacket.getHostName()).equals(hostName))
                {
                    synchronized (resetListeners)
                    {
                        for (Iterator i = resetListeners.iterator(); i.hasNext(); )
                        {
                            ResetListener l = (ResetListener) i.next();
                            l.onReset();
                        }
                    }
                }
                break;
            }
            case PacketHelper.SEARCH:
            {
                DeviceInfo info = new DeviceInfo(packet.getData(), packet.getLength());
                // Only packets that parse as valid are marked active and passed to the connect
                // listeners.
                if (info.isValid())
                {
                    info.setActive(true);
                    synchronized (connectListeners)
                    {
                        for (Iterator i = connectListeners.iterator(); i.hasNext(); )
                        {
                            ConnectListener l = (ConnectListener) i.next();
                            l.onConnect(info);
                        }
                    }
                }
                break;
            }
            case PacketHelper.STATUS:
            {
                StatusFrame sf = new StatusFrame(packet.getData(), packet.getLength());
                // Invalid status frames are dropped; valid ones get setActive(false) before
                // delivery.
                if (sf.isValid())
                {
                    sf.setActive(false);
                    synchronized (statusListeners)
                    {
                        for (Iterator i = statusListeners.iterator(); i.hasNext(); )
                        {
                            StatusListener l = (StatusListener) i.next();
                            l.onStatus(sf);
                        }
                    }
                }
                break;
            }
            case PacketHelper.CONNECT_AP:
            {
                // Unlike SEARCH, STATUS and command 32, this case and the ones after it deliver
                // the parsed packet without an isValid check.
                ControlPacket cp = new ControlPacket(packet.getData(), packet.getLength());
                synchronized (controlListeners)
                {
                    for (Iterator i = controlListeners.iterator(); i.hasNext(); )
                    {
                        ControlListener l = (ControlListener) i.next();
                        l.onControl(cp);
                    }
                }
                break;
            }
            // Command 32 packets reach the report listeners only when valid.
            case 32:
            {
                ReportPacket rp = new ReportPacket(packet.getData(), packet.getLength());
                if (rp.isValid())
                {
                    synchronized (reportListeners)
                    {
                        for (Iterator i = reportListeners.iterator(); i.hasNext(); )
                        {
                            ReportListener l = (ReportListener) i.next();
                            l.onReport(rp);
                        }
                    }
                }
                break;
            }
            case 11:
            {
                PlayStatePacket psp = new PlayStatePacket(packet.getData(), packet.getLength());
                synchronized (playStateListeners)
                {
                    for (Iterator i = playStateListeners.iterator(); i.hasNext(); )
                    {
                        PlayStateListener l = (PlayStateListener) i.next();
                        l.onPlayState(psp);
                    }
                }
                break;
            }
            case 17:
            {
                FileListPacket flp = new FileListPacket(packet.getData(), packet.getLength());
                synchronized (fileListListeners)
                {
                    for (Iterator i = fileListListeners.iterator(); i.hasNext(); )
                    {
                        FileListListener l = (FileListListener) i.next();
                        l.onFileList(flp);
                    }
                }
                break;
            }
            case PacketHelper.CONFIG:
            {
                ConfigPacket cp = new ConfigPacket(packet.getData(), packet.getLength());
                synchronized (configListeners)
                {
                    for (Iterator i = configListeners.iterator(); i.hasNext(); )
                    {
                        ConfigListener l = (ConfigListener) i.next();
                        l.onConfig(cp);
                    }
                }
                break;
            }
            // Commands 5, 24, 23 and 22 all go to the playback listeners; each is parsed into a
            // different type and delivered through a different callback.
            case 5:
            {
                ProgressInfo pi = new ProgressInfo(packet.getData(), packet.getLength());
                synchronized (playbackListeners)
                {
                    for (Iterator i = playbackListeners.iterator(); i.hasNext(); )
                    {
                        DeviceResultListener l = (DeviceResultListener) i.next();
                        l.onProgress(pi);
                    }
                }
                break;
            }
            case 24:
            {
                ResultInfo ri = new ResultInfo(packet.getData(), packet.getLength());
                synchronized (playbackListeners)
                {
                    for (Iterator i = playbackListeners.iterator(); i.hasNext(); )
                    {
                        DeviceResultListener l = (DeviceResultListener) i.next();
                        l.onResult(ri);
                    }
                }
                break;
            }
            case 23:
            {
                ErrorInfo ei = new ErrorInfo(packet.getData(), packet.getLength());
                synchronized (playbackListeners)
                {
                    for (Iterator i = playbackListeners.iterator(); i.hasNext(); )
                    {
                        DeviceResultListener l = (DeviceResultListener) i.next();
                        l.onError(ei);
                    }
                }
                break;
            }
            case 22:
            {
                PlaybackPacket pp = new PlaybackPacket(packet.getData(), packet.getLength());
                synchronized (playbackListeners)
                {
                    for (Iterator i = playbackListeners.iterator(); i.hasNext(); )
                    {
                        DeviceResultListener l = (DeviceResultListener) i.next();
                        l.onStatus(pp);
                    }
                }
                break;
            }
        }
    }


}
