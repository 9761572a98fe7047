/*
 * An event carrying one UTF string: readData reads it, and applyTo copies it into the strategy's
 * name (element -120) or description (element -114), chosen by the inherited elementId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringElementEvent extends GameEvent
{

    public StringElementEvent()
    {
    }

    public final void readData(DataInputStream in)
        throws Exception
    {
        value = in.readUTF();
    }

    public final void applyTo(Strategy strategy)
        throws IOException
    {
        switch(elementId)
        {
        // Any other element ID throws IOException instead of being ignored.
        default:
            throw new IOException((new StringBuffer()).append("unknown elementId in applyToStrategStream in strateg events ").append(elementId).toString());

        case -120: 
            strategy.name = value;
            break;

        case -114: 
            strategy.description = value;
            break;
        }
    }

    public String value;
}
