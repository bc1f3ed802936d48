/*
 * Writes cells, data sets and layout settings into Excel workbooks, saves them and reads them back
 * through Apache POI. The first test repeats the same cells for every Excel.Version, saving each
 * to a file whose extension is the lower-case version name. The second test writes three data sets
 * into one default workbook at row offsets 2, 10 and 20. It then saves the workbook to memory and
 * reloads it. Person is written both as plain objects and as entities of a Model built from its
 * annotations.
 */
package com.calrefen.excel;

import static org.junit.Assert.*;

import com.calrefen.Path;
import com.calrefen.data.DataType;
import com.calrefen.data.Entity;
import com.calrefen.data.EntitySet;
import com.calrefen.data.Model;
import com.calrefen.enums.Gender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

/**
 * Workbooks, cells and written data sets, saved and loaded again.
 */
public class ExcelTest {
	/**
	 * Only name has a Field annotation. The first line of its description becomes the header,
	 * while age, which has no description, is titled by its field name. Gender is written as its
	 * getValue() number.
	 */
	public static class Person {
		@com.calrefen.annotations.data.Field(dataType = DataType.String, description = "姓名\n全名")
		private String name;
		private int age;
		private Gender gender;

		Person(String name, int age, Gender gender) {
			this.name = name;
			this.age = age;
			this.gender = gender;
		}
	}

	@Test
	public void cellsOfEachTypeLinksAndMergesSaveAndLoad() throws Exception {
		for (Excel.Version version : Excel.Version.values()) {
			Excel excel = new Excel(version, "数据");
			// The date has no time part, so converting the stored serial number back through
			// DateUtil must equal it exactly. The numbers 12 and 1.5 are compared with zero
			// tolerance.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2020-02-03");
			excel.write(0, 0, "文本");
			excel.write(0, 1, 12, DataType.Integer, null);
			excel.write(0, 2, 1.5, DataType.Float, null);
			excel.write(0, 3, true, DataType.Boolean, null);
			excel.write(0, 4, date, DataType.Date, null);
			excel.write(1, 0, "http://localhost/");
			// The reload reads this link from the cell at row 1, column 0, and expects exactly one
			// merged region from the merge call.
			excel.setHyperlink(1, 0, 1, "http://localhost/");
			excel.merge(2, 3, 0, 1);
			excel.setAutoSizeColumn(0);

			String file = Path.getRealPath("~/excel/cells." + version.toString().toLowerCase());
			// The parent folder is created first so that save can succeed on a fresh run.
			new File(file).getParentFile().mkdirs();
			assertTrue(excel.save(file).isSuccess());
			Excel loaded = Excel.load(file);
			Sheet sheet = loaded.getSheet("数据");
			assertEquals("文本", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals(12, sheet.getRow(0).getCell(1).getNumericCellValue(), 0);
			assertEquals(1.5, sheet.getRow(0).getCell(2).getNumericCellValue(), 0);
			assertTrue(sheet.getRow(0).getCell(3).getBooleanCellValue());
			assertEquals(date, DateUtil.getJavaDate(sheet.getRow(0).getCell(4).getNumericCellValue()));
			assertEquals("http://localhost/", sheet.getRow(1).getCell(0).getHyperlink().getAddress());
			assertEquals(1, sheet.getNumMergedRegions());
		}
	}

	@Test
	public void dataSetsAreWrittenWithAHeaderFromTheirColumns() throws Exception {
		Excel excel = new Excel();
		EntitySet<Person> people = new EntitySet<Person>();
		people.add(new Person("张三", 30, Gender.Male));
		people.add(new Person("李四", 20, Gender.Female));
		// Starting at row 2, column 1 leaves column 0 of the header row empty. The header sits at
		// row 2, and the two people follow at rows 3 and 4, with gender in column 3.
		excel.write(2, 1, people, null, (Excel.Options) null);
		Sheet sheet = excel.getSheet();
		assertNull(sheet.getRow(2).getCell(0));
		assertEquals("姓名", sheet.getRow(2).getCell(1).getStringCellValue());
		assertEquals("age", sheet.getRow(2).getCell(2).getStringCellValue());
		assertEquals("张三", sheet.getRow(3).getCell(1).getStringCellValue());
		assertEquals(20, sheet.getRow(4).getCell(2).getNumericCellValue(), 0);
		assertEquals(Gender.Female.getValue(), sheet.getRow(4).getCell(3).getNumericCellValue(), 0);

		// Maps in a set without a model take their keys as columns.
		EntitySet<Map<String, Object>> rows = new EntitySet<Map<String, Object>>();
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("code", "A1");
		row.put("count", 3);
		row.put("note", null);
		rows.add(row);
		// Options is an inner class, so it is created from this Excel instance. With the header
		// hidden, the map's values land directly on row 10 in key order.
		Excel.Options options = excel.new Options();
		options.setHeaderVisible(false);
		excel.write(10, 0, rows, null, options);
		assertEquals("A1", sheet.getRow(10).getCell(0).getStringCellValue());
		assertEquals(3, sheet.getRow(10).getCell(1).getNumericCellValue(), 0);
		// A null value: an empty cell.
		assertTrue(sheet.getRow(10).getCell(2) == null || sheet.getRow(10).getCell(2).getStringCellValue().isEmpty());

		// An EntitySet with its model writes the model's fields, titled by their descriptions.
		Model model = Model.fromClass(Person.class, null);
		// This entity sets no gender. Its header still sits at row 20, with the name description
		// first and the data on row 21.
		EntitySet<Entity> entities = new EntitySet<Entity>(model);
		Entity entity = new Entity();
		entity.put("name", "王五");
		entity.put("age", 40);
		entities.add(entity);
		excel.write(20, 0, entities, null, (Excel.Options) null);
		assertEquals("姓名", sheet.getRow(20).getCell(0).getStringCellValue());
		assertEquals("王五", sheet.getRow(21).getCell(0).getStringCellValue());
		assertEquals(40, sheet.getRow(21).getCell(1).getNumericCellValue(), 0);

		// Saving into a byte stream and loading from it checks the in-memory round trip.
		// getSheets()[0] is the default sheet written above.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		assertTrue(excel.save(stream).isSuccess());
		Excel loaded = Excel.load(new ByteArrayInputStream(stream.toByteArray()));
		Cell cell = loaded.getSheets()[0].getRow(21).getCell(0);
		assertEquals("王五", cell.getStringCellValue());
	}
}
