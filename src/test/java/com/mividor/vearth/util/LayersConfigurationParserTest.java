/*
 * Loads the shipped config/EarthConfig.xml through the parser from getInstance. It checks that the
 * result is exactly four basic layer infos, all visible and in order, with empty common and custom
 * lists.
 */
package com.mividor.vearth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mividor.vearth.layer.BasicLayerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LayersConfigurationParserTest
{
    @Test
    void shippedConfigGivesTheLayerInfosLayerFactoryBuilds()
    {
        LayersConfigurationParser parser = LayersConfigurationParser.getInstance();
        // The parser comes from getInstance, so state from an earlier test in the same JVM could
        // carry over. clean() runs before initialize.
        parser.clean();
        // The path is relative to the working directory, so the test runs from the project root.
        parser.initialize(new File("config/EarthConfig.xml"));

        List<String> names = new ArrayList<String>();
        for (BasicLayerInfo info : parser.getBasicLayerInfoList())
        {
            // The layer name is the failure message, so a hidden layer is named in the report.
            assertTrue(info.isVisible(), info.getLayerName());
            names.add(info.getLayerName());
        }
        assertEquals(List.of("WorldMapLayer", "ScalebarLayer", "CompassLayer", "ViewControlsLayer"), names);
        assertTrue(parser.getCommLayerInfoList().isEmpty());
        assertTrue(parser.getCustomLayerInfoList().isEmpty());
    }
}
