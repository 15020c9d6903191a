package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the text resources that ship in the jar, /text/NAME.txt, as lines.
 */
public final class TextLoader
{
    /**
     * The lines of /text/NAME.txt, without their line ends; an empty array when it cannot be
     * read.
     */
    public final String[] loadLines(String name)
    {
        Vector lines = new Vector();
        try
        {
            InputStream in = getClass().getResourceAsStream(new StringBuffer().append("/text/").append(name).append(".txt").toString());
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1)
            {
                if (c == '\n')
                {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                else if (c != '\r')
                {
                    line.append((char)c);
                }
            }
            if (line.length() > 0)
            {
                lines.addElement(line.toString());
            }
            in.close();
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Problem in loading text ").append(name).append(" -> ").append(e).toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
