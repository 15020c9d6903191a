package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * One RMS record store at a time, holding text records. open creates the store when it is
 * absent; record ids start at 1. Store errors are printed and leave the call without effect.
 */
public final class RecordStorage
{
    private RecordStore store;

    public final void open(String name)
    {
        try
        {
            store = RecordStore.openRecordStore(name, true);
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Problem in opening store ").append(name).append(" -> ").append(e).toString());
        }
    }

    public final void close()
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Problem in closing store -> ").append(e).toString());
        }
        store = null;
    }

    public final void addRecord(String value)
    {
        try
        {
            byte[] data = value.getBytes();
            store.addRecord(data, 0, data.length);
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Problem in adding record -> ").append(e).toString());
        }
    }

    public final void setRecord(int id, String value)
    {
        try
        {
            byte[] data = value.getBytes();
            store.setRecord(id, data, 0, data.length);
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Problem in setting record ").append(id).append(" -> ").append(e).toString());
        }
    }

    /**
     * The text of record id, or null when it cannot be read.
     */
    public final String getRecord(int id)
    {
        try
        {
            return new String(store.getRecord(id));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Problem in reading record ").append(id).append(" -> ").append(e).toString());
            return null;
        }
    }

    /**
     * Every record in id order; empty, not null, for an empty store.
     */
    public final String[] getRecords()
    {
        String[] records = new String[0];
        try
        {
            records = new String[store.getNumRecords()];
            for (int i = 0; i < records.length; i++)
            {
                records[i] = new String(store.getRecord(i + 1));
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Problem in reading records -> ").append(e).toString());
        }
        return records;
    }

    /**
     * True when the open store holds at least one record.
     */
    public final boolean hasRecord()
    {
        try
        {
            return store.getNumRecords() > 0;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
