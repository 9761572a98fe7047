/*
 * An event carrying an optional string: readData reads a presence flag and then the UTF string
 * only when the flag is set. applyTo stores the result as the strategy's label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringEvent extends GameEvent
{

    public StringEvent()
    {
    }

    public final void readData(DataInputStream in)
        throws Exception
    {
        boolean flag = in.readBoolean();
        StringEvent stringevent = this;
        String s;
        // When the flag is false no string follows in the stream and value stays null.
        if(flag)
            s = in.readUTF();
        else
            s = null;
        stringevent.value = s;
    }

    /**
     * Only element -83 is handled: a null value clears dirty and stores an empty label. Any
     * other ID throws IOException.
     */
    public final void applyTo(Strategy strategy)
        throws IOException
    {
        switch(elementId)
        {
        default:
            throw new IOException((new StringBuffer()).append("unknown elementId in applyToStrategStream in strateg events ").append(elementId).toString());

        case -83: 
            // dirty is set whenever a string was sent, even an empty one.
            strategy.dirty = value != null;
            strategy.label = value != null ? value : "";
            break;
        }
    }

    public String value;
}
