package manager.configure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import manager.utils.ManagerConfigs;

class PlatformConfigurationTest
{
    @Test
    void loadsPlatformsThroughManagerConfigs(@TempDir Path dir) throws Exception
    {
        Files.writeString(dir.resolve("platform.xml"), "<FDKPlatformConfiguration version=\"1\">"
                + "<platform><name>BXT</name><externalName>Broxton</externalName><value>3.0</value><folder>bxt_a</folder></platform>"
                + "<platform><name>TGL</name><externalName>Tiger Lake</externalName><value>5.1</value><folder>tgl_b</folder>"
                + "<deprecated>true</deprecated></platform></FDKPlatformConfiguration>");
        // Loading from the temp folder replaces the platforms ManagerConfigs serves.
        ISSPlatformConfiguration.getInstance(dir.toString());

        assertEquals(2, ManagerConfigs.getPlatforms().size());
        Platform tgl = ManagerConfigs.getPlatformByIssVersion("5.1");
        assertEquals("TGL", tgl.getName());
        // Name lookup ignores case and returns the same instance.
        assertSame(tgl, ManagerConfigs.getPlatformByName("tgl"));
        // A Platform made from the name alone equals the loaded one.
        assertEquals(new Platform("TGL"), tgl);
        assertNull(ManagerConfigs.getPlatformByName("ADL"));
        // The deprecated TGL is left out of the external names.
        assertEquals("[Broxton]", java.util.Arrays.toString(ISSPlatformConfiguration.getInstance().getPlatformExternalNames()));
        assertFalse(ManagerConfigs.getPlatformByName("BXT").isDeprecated());
    }
}
