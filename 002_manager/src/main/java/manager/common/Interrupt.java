package manager.common;

/**
 * One GPIO interrupt line of a sensor: a purpose name and its purpose id.
 */
public class Interrupt
{
    private String name;
    private int purposeId;

    public Interrupt(String name, int purposeId)
    {
        this.name = name;
        this.purposeId = purposeId;
    }

    public String getName()
    {
        return name;
    }

    public int getPurposeId()
    {
        return purposeId;
    }
}
