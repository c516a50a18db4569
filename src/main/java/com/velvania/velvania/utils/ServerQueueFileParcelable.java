package com.velvania.velvania.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvania.velvania.model.ServerQueueFile;

/**
 * Stands in for the missing Parcelable wrapper that lets a ServerQueueFile travel in a Bundle
 * (ModelLab.findAllReadySQF puts a list of them under "files"). Fields are written with
 * writeValue, so null Integers and Strings survive the round trip.
 */
public class ServerQueueFileParcelable implements Parcelable {
    private final ServerQueueFile serverQueueFile;

    public ServerQueueFileParcelable(ServerQueueFile serverQueueFile) {
        this.serverQueueFile = serverQueueFile;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private ServerQueueFileParcelable(Parcel data) {
        ClassLoader loader = ServerQueueFileParcelable.class.getClassLoader();
        serverQueueFile = new ServerQueueFile();
        serverQueueFile.set_id((Integer) data.readValue(loader));
        serverQueueFile.setnDataNo((Integer) data.readValue(loader));
        serverQueueFile.setoDataNo((Integer) data.readValue(loader));
        serverQueueFile.setDataTable((String) data.readValue(loader));
        serverQueueFile.setDataObj((String) data.readValue(loader));
        serverQueueFile.setProcSta((Integer) data.readValue(loader));
        serverQueueFile.setSelector((String) data.readValue(loader));
        serverQueueFile.setTime((String) data.readValue(loader));
    }

    public static final Creator<ServerQueueFileParcelable> CREATOR
            = new Creator<ServerQueueFileParcelable>() {
        public ServerQueueFileParcelable createFromParcel(Parcel data) {
            return new ServerQueueFileParcelable(data);
        }

        public ServerQueueFileParcelable[] newArray(int size) {
            return new ServerQueueFileParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(serverQueueFile.get_id());
        dest.writeValue(serverQueueFile.getnDataNo());
        dest.writeValue(serverQueueFile.getoDataNo());
        dest.writeValue(serverQueueFile.getDataTable());
        dest.writeValue(serverQueueFile.getDataObj());
        dest.writeValue(serverQueueFile.getProcSta());
        dest.writeValue(serverQueueFile.getSelector());
        dest.writeValue(serverQueueFile.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ServerQueueFile getServerQueueFile() {
        return serverQueueFile;
    }
}
