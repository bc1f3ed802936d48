/*
 * Builds models without touching a database: from the annotated nested classes through
 * Model.fromClass, to and from XML files kept under a provider's directory, through validate, and
 * into generated Java sources that the system compiler must accept. offlineProvider makes a
 * MySqlProvider with only a name and a prefix, which is enough for save and load to find that
 * provider's models directory. Writer and Novel point at each other through foreign keys, which
 * checks that resolving one class's key ends on the same Writer model.
 */
package com.calrefen.data;

import static org.junit.Assert.*;

import com.calrefen.Path;
import com.calrefen.Result;
import com.calrefen.data.mysql.MySqlProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Models without a database: from annotated classes, XML files, validation, generated classes.
 */
public class ModelTest {
	@com.calrefen.annotations.data.Model(name = "Department", description = "部门", updateTime = "2020-01-01 00:00:00")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_department", fields = "deptId")
	public static class Department {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, isAutoIncrement = true, nullable = false)
		private Integer deptId;
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 20, description = "名称")
		private String name;
	}

	/**
	 * The model name differs from the class name, and both the lookup and the saved file name
	 * employee_record.xml follow the model name.
	 */
	@com.calrefen.annotations.data.Model(name = "EmployeeRecord", description = "员工")
	@com.calrefen.annotations.data.PrimaryKey(name = "pk_employee", fields = "empId")
	@com.calrefen.annotations.data.UniqueKey(name = "uk_employee_code", fields = "code")
	@com.calrefen.annotations.data.Index(name = "idx_employee_name", fields = @com.calrefen.annotations.data.IndexField(name = "name", order = "desc"))
	public static class Employee {
		/**
		 * A primitive long field; the model reports its Java type as the boxed Long.
		 */
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false)
		private long empId;
		/**
		 * No unit is given, so the limit of 6 is checked against the value's byte length.
		 */
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 6, nullable = false, description = "工号")
		private String code;
		/**
		 * Unit Char makes the limit of 4 count characters.
		 */
		@com.calrefen.annotations.data.Field(dataType = DataType.String, length = 4, unit = Unit.Char, description = "姓名")
		private String name;
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, defaultValue = "18")
		private short age;
		@com.calrefen.annotations.data.ForeignKey(name = "fk_employee_department", model = Department.class, field = "deptId")
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		private Integer deptId;
		/**
		 * Ignored, so only five of the six declared fields become model fields.
		 */
		@com.calrefen.annotations.data.Ignore
		private String note;
	}

	/** Numeric defaults of a Long and a Double. */
	@com.calrefen.annotations.data.Model(name = "Ledger")
	public static class Ledger {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, length = 20, defaultValue = "0")
		private Long count;
		@com.calrefen.annotations.data.Field(dataType = DataType.Float, defaultValue = "0")
		private Double total;
	}

	/** Two classes whose foreign keys name each other. */
	@com.calrefen.annotations.data.Model(name = "Writer")
	public static class Writer {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false)
		private Integer writerId;
		@com.calrefen.annotations.data.ForeignKey(name = "fk_writer_novel", model = Novel.class, field = "novelId")
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		private Integer bestNovelId;
	}

	@com.calrefen.annotations.data.Model(name = "Novel")
	public static class Novel {
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer, nullable = false)
		private Integer novelId;
		@com.calrefen.annotations.data.ForeignKey(name = "fk_novel_writer", model = Writer.class, field = "writerId")
		@com.calrefen.annotations.data.Field(dataType = DataType.Integer)
		private Integer writerId;
	}

	/**
	 * The provider has no connection settings; the name selects the ~/offline directory, and the
	 * prefix is overridden per model in the round-trip test.
	 */
	private static Provider offlineProvider() {
		Provider provider = new MySqlProvider();
		provider.setName("offline");
		provider.setPrefix("t_");
		return provider;
	}

	@Test
	public void modelsComeFromAnnotatedClasses() {
		Model model = Model.fromClass(Employee.class, null);
		assertEquals("EmployeeRecord", model.getName());
		// The five fields are empId, code, name, age and deptId.
		assertEquals(5, model.getFields().size());
		assertNull(model.getField("note"));
		assertEquals("empId", model.getPrimaryKeys().get(0).getFields().get(0).getName());
		assertNotNull(model.getField("empId").getPrimaryKey());
		assertEquals("code", model.getUniqueKeys().get(0).getFields().get(0).getName());
		assertEquals("desc", model.getIndexes().get(0).getFields().get(0).getOrder());
		assertEquals(Short.class, model.getField("age").getJavaType());
		assertEquals(Long.class, model.getField("empId").getJavaType());
		// Foreign keys are looked up by the name of the referenced model.
		ForeignKey fk = model.getForeignKey("Department");
		assertEquals("deptId", fk.getPkFieldName());
		assertEquals("Department", fk.getPkModelName());

		Model writer = Model.fromClass(Writer.class, null);
		Model novel = writer.getForeignKey("Novel").getPkModel();
		// Novel's key back to Writer resolves to the very Writer model that started the lookup.
		assertSame(writer, novel.getForeignKey("Writer").getPkModel());
		assertEquals("writerId", novel.getForeignKey("Writer").getPkFieldName());
	}

	@Test
	public void modelsRoundTripThroughXmlFiles() {
		Provider provider = offlineProvider();
		Model model = Model.fromClass(Employee.class, null);
		model.setProvider(provider);
		// The model's own prefix x_ replaces the provider's t_ and is written to the XML.
		model.setPrefix("x_");
		model.save();
		File file = new File(Path.getRealPath("~/offline/models/employee_record.xml"));
		assertTrue(file.exists());

		Model loaded = Model.load(provider, "EmployeeRecord");
		assertNotNull(loaded);
		assertEquals("x_", loaded.getPrefix());
		assertEquals(model.getFields().size(), loaded.getFields().size());
		assertEquals(Unit.Char, loaded.getField("name").getUnit());
		assertEquals("18", loaded.getField("age").getDefaultValue());
		assertEquals("uk_employee_code", loaded.getUniqueKeys().get(0).getName());
		assertEquals("idx_employee_name", loaded.getIndexes().get(0).getName());
		assertEquals("fk_employee_department", loaded.getForeignKeys().values().iterator().next().getFkName());
		// A model loaded straight from the file has no provider, so one is set before the two XML
		// strings are compared.
		loaded = Model.load(file);
		loaded.setProvider(provider);
		assertEquals(model.toXML(), loaded.toXML());
	}

	@Test
	public void validationReportsMissingAndTooLongValues() {
		Model model = Model.fromClass(Employee.class, null);
		Map<String, Object> entity = new HashMap<String, Object>();
		// code is missing and not nullable, and name has five characters against a limit of four,
		// so there are two errors, reported in field order: code, then name.
		entity.put("empId", 1);
		entity.put("name", "五个字名字");
		Result<?> result = model.validate(entity, true);
		assertFalse(result.isSuccess());
		assertEquals(2, result.getErrors().size());
		assertEquals("code", result.getErrors().get(0).getTarget());
		assertEquals("name", result.getErrors().get(1).getTarget());

		// Four characters fit a length counted in characters; 7 bytes do not fit 6 bytes.
		entity.put("name", "四个字名");
		entity.put("code", "工号1");
		List<com.calrefen.Error> errors = model.validate(entity, true).getErrors();
		assertEquals(1, errors.size());
		assertEquals("code", errors.get(0).getTarget());
		// "A1" takes 2 bytes and fits within 6.
		entity.put("code", "A1");
		assertTrue(model.validate(entity, true).isSuccess());
		// An update checks only the keys it has.
		Map<String, Object> update = new HashMap<String, Object>();
		update.put("name", "name");
		// Passing false means an update, so the required empId and code are not demanded.
		assertTrue(model.validate(update, false).isSuccess());
	}

	@Test
	public void generatedClassesCompile() {
		// Region: every field required without a default.
		for (Class<?> c : new Class<?>[] { Employee.class, Ledger.class, com.calrefen.entities.Region.class }) {
			Model model = Model.fromClass(c, null);
			String dir = Path.getRealPath("~/generated");
			// Writes <dir>/demo/generated/<model name>.java, following the package path.
			model.generateClass("demo.generated", dir);
			File source = new File(dir + "/demo/generated/" + model.getName() + ".java");
			assertTrue(source.exists());
			// A status of 0 means the compiler accepted the source; the model name becomes the
			// assertion message.
			int status = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", Path.getRealPath("~/generated-classes"), source.getPath());
			assertEquals(model.getName(), 0, status);
		}
	}
}
