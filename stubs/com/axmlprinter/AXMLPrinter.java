/*
 * Stand-in for the AXMLPrinter library that SUFBS was built with (not served by any registry).
 * It decodes an Android binary XML file by handing on to apk-parser's BinaryXmlParser and XmlTranslator.
 */
package com.axmlprinter;

import net.dongliu.apk.parser.parser.BinaryXmlParser;
import net.dongliu.apk.parser.parser.XmlTranslator;
import net.dongliu.apk.parser.struct.resource.ResourceTable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AXMLPrinter {

	/** The decoded text of the Android binary XML file at path; "" for any other file. */
	public String parse(String path) {
		try {
			ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)));
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			if (buffer.remaining() < 8 || buffer.getShort(0) != 0x0003) {
				return "";
			}
			XmlTranslator translator = new XmlTranslator();
			BinaryXmlParser parser = new BinaryXmlParser(buffer, new ResourceTable());
			parser.setXmlStreamer(translator);
			parser.parse();
			return translator.getXml();
		} catch (Exception e) {
			return "";
		}
	}
}
