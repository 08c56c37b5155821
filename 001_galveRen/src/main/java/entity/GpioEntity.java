package entity;

/**
 * @description: This class contains one GPIO interrupt of a sensor: the purpose name and the purpose id
 */

public class GpioEntity {

    public GpioEntity(String name, int purposeId) {
        this.name = name;
        this.purposeId = purposeId;
    }

    /**
     * @description: This function is used to get the GPIO purpose name
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * @description: This function is used to get the GPIO purpose id
     * @return int
     */
    public int getPurposeId() {
        return purposeId;
    }

    private String name;
    private int purposeId;
}
