// Stand-in for the platform class kd.bos.dataentity.entity.DataEntityState: what a row knows of where it came from.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean fromDatabase;

    /** Whether the row was read from the store, not made new. */
    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
