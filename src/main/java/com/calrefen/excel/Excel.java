/*
 * Wraps an Apache POI workbook together with a current sheet, so callers can write typed values by
 * row and column index, derive column lists from models, maps, or reflected fields, and load or
 * save whole workbooks. Index-only overloads all resolve to the current sheet, then to
 * get-or-create rows and cells, and finally to the single write(Cell, …) method that converts a
 * value by its DataType. The workbook, the current sheet and the default cell style are the shared
 * state. An instance built from an existing Workbook has no current sheet until setSheet is
 * called, so index-only calls must come after that.
 */
package com.calrefen.excel;

import com.calrefen.Document;
import com.calrefen.Path;
import com.calrefen.Result;
import com.calrefen.data.DataType;
import com.calrefen.data.Entity;
import com.calrefen.data.EntitySet;
import com.calrefen.data.Model;
import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel
 */
public class Excel implements Document {

    /**
     * write uses this as the cut-off for String values: a 40000-character text keeps only its
     * first 32767 characters.
     */
    public static final int MAX_CELL_LENGTH = 32767;// 单元格最大字符长度

    /**
     * 版本
     */
    public enum Version {
        // Excel 2003
        Xls,
        // Excel xlsx
        Xlsx
    }

    /**
     * 列
     */
    public class Column {
        private DataType type;// 列数据类型
        private String name;// 列名称
        private String title;// 列标题

        /**
         * The title stays null here, so getTitle falls back to the name.
         */
        public Column(DataType type, String name) {
            this.type = type;
            this.name = name;
        }

        public Column(DataType type, String name, String title) {
            this.type = type;
            this.name = name;
            this.title = title;
        }

        public DataType getType() {
            return type;
        }

        public void setType(DataType type) {
            this.type = type;
        }

        /**
         * 列名称
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * 列标题，未设置时返回列名称
         */
        public String getTitle() {
            // Null or empty titles both count as unset: a column named "age" with title "" reports
            // "age".
            if (StringUtils.isNullOrEmpty(this.title)) {
                return this.name;
            }
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * 导出设置
     */
    public class Options {
        // 是否显示列头
        public boolean headerVisible = true;

        //单元格样式
        public CellStyle cellStyle;

        // 列头单元格样式
        public CellStyle headerStyle;

        // 行的高度,默认为-1
        public float rowHeight = -1;

        /**
         * Defaults show the header row, set no styles, and leave the row height at -1.
         */
        public Options() {
        }

        public Options(boolean headerVisible, CellStyle cellStyle, CellStyle headerStyle, float rowHeight) {
            this.headerVisible = headerVisible;
            this.cellStyle = cellStyle;
            this.headerStyle = headerStyle;
            this.rowHeight = rowHeight;
        }

        // 是否显示列头
        public boolean isHeaderVisible() {
            return headerVisible;
        }

        public void setHeaderVisible(boolean headerVisible) {
            this.headerVisible = headerVisible;
        }

        /**
         * 单元格样式
         */
        public CellStyle getCellStyle() {
            return cellStyle;
        }

        public void setCellStyle(CellStyle cellStyle) {
            this.cellStyle = cellStyle;
        }

        /**
         * 列头单元格样式
         */
        public CellStyle getHeaderStyle() {
            return headerStyle;
        }

        public void setHeaderStyle(CellStyle headerStyle) {
            this.headerStyle = headerStyle;
        }

        /**
         * 行的高度
         */
        public float getRowHeight() {
            return rowHeight;
        }

        public void setRowHeight(float rowHeight) {
            this.rowHeight = rowHeight;
        }
    }

    /**
     * The current sheet is the target of every overload that takes no Sheet argument.
     */
    Workbook workbook = null;
    Sheet sheet = null;

    private String name;// 文档名称
    /**
     * Used by the write overloads that take no style; while it is null, written cells keep
     * whatever style they already had.
     */
    private CellStyle defaultCellStyle;// 默认样式

    /**
     * 构造函数
     */
    public Excel() {
        // With no version given, an xlsx workbook is created.
        this(Version.Xlsx);
    }

    /**
     * 构造函数
     *
     * @param version 版本
     */
    public Excel(Version version) {
        this(version, null);
    }

    /**
     * 构造函数
     *
     * @param version          版本
     * @param defaultSheetName 默认页名
     */
    public Excel(Version version, String defaultSheetName) {
        // Xls creates a binary HSSF workbook; any other value, including null, creates an XSSF
        // workbook.
        if (version == Version.Xls) {
            this.workbook = new HSSFWorkbook();
        } else {
            this.workbook = new XSSFWorkbook();
        }
        // With a null or empty name, POI picks its own default sheet name.
        if (StringUtils.isNullOrEmpty(defaultSheetName)) {
            this.sheet = workbook.createSheet();
        } else {
            this.sheet = workbook.createSheet(defaultSheetName);
        }
    }

    /**
     * The current sheet is not set here, so setSheet must be called before any index-only getRow,
     * getCell, write or merge, since those read this.sheet directly.
     */
    public Excel(Workbook workbook) {
        this.workbook = workbook;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    /**
     * The current sheet is not changed, so call setSheet afterwards to point it into the new
     * workbook.
     */
    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    public Sheet getSheet() {
        return sheet;
    }

    /**
     * Sheet集合
     */
    public Sheet[] getSheets() {
        // Returns null only when there is no workbook; a workbook with no sheets gives an empty
        // array, in workbook order otherwise.
        if (workbook != null) {
            int sheetCount = workbook.getNumberOfSheets();
            List<Sheet> sheets = new ArrayList<Sheet>();
            for (int i = 0; i < sheetCount; i++) {
                Sheet sheet = workbook.getSheetAt(i);
                sheets.add(sheet);
            }
            return sheets.toArray(new Sheet[0]);
        }
        return null;
    }

    /**
     * 获取Sheet
     *
     * @param name sheet名称
     */
    public Sheet getSheet(String name) {
        if (workbook != null) {
            return workbook.getSheet(name);
        }
        return null;
    }

    /**
     * 设置当前Sheet
     *
     * @param sheet
     */
    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    /**
     * 设置当前Sheet
     *
     * @param sheetName Sheet名称
     */
    public void setSheet(String sheetName) {
        // If no sheet has that name, the current sheet becomes null.
        this.sheet = this.getSheet(sheetName);
    }

    /**
     * 设置当前Sheet
     *
     * @param sheetName    Sheet名称
     * @param isAutoCreate 不存在sheet是否新建
     */
    public void setSheet(String sheetName, boolean isAutoCreate) {
        Sheet sheet = this.getSheet(sheetName);
        // A missing sheet is created only when asked; otherwise the current sheet is set to null.
        if (sheet == null && isAutoCreate) {
            sheet = this.createSheet(sheetName);
        }
        setSheet(sheet);
    }

    /**
     * 创建一个新的Sheet，已存在时返回现有Sheet
     *
     * @param name 名称
     */
    public Sheet createSheet(String name) {
        // Lookup before creation makes repeated calls with one name return the same sheet instead
        // of adding a second.
        Sheet sheet = workbook.getSheet(name);
        if (sheet == null) {
            sheet = workbook.createSheet(name);
        }
        return sheet;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 单元格默认样式
     */
    public CellStyle getDefaultCellStyle() {
        return defaultCellStyle;
    }

    public void setDefaultCellStyle(CellStyle defaultCellStyle) {
        this.defaultCellStyle = defaultCellStyle;
    }

    /**
     * 行
     *
     * @param sheet  工作表
     * @param rownum 行数,0开始
     */
    public Row getRow(Sheet sheet, int rownum) {
        // Get-or-create, so callers can write to any row without preparing it; reading a row
        // through this also creates it.
        Row row = sheet.getRow(rownum);
        if (row == null) {
            row = sheet.createRow(rownum);
        }
        return row;
    }

    /**
     * 行
     *
     * @param rownum 行数,0开始
     */
    public Row getRow(int rownum) {
        // Same get-or-create as above, but on the current sheet.
        Row row = this.sheet.getRow(rownum);
        if (row == null) {
            row = this.sheet.createRow(rownum);
        }
        return row;
    }

    /**
     * 单元格
     *
     * @param sheet  工作表
     * @param rowNo  行数,0开始
     * @param column 列数,0开始
     */
    public Cell getCell(Sheet sheet, int rowNo, int column) {
        // Creates the row and then the cell when absent, so the result is a live cell of the given
        // sheet.
        Row row = getRow(sheet, rowNo);
        Cell cell = row.getCell(column);
        if (cell == null) {
            cell = row.createCell(column);
        }
        return cell;
    }

    /**
     * 单元格
     *
     * @param rowNo  行数,0开始
     * @param column 列数,0开始
     */
    public Cell getCell(int rowNo, int column) {
        // Like the overload above, but the row comes from the current sheet.
        Row row = getRow(this.sheet, rowNo);
        Cell cell = row.getCell(column);
        if (cell == null) {
            cell = row.createCell(column);
        }
        return cell;
    }

    /**
     * 设置单元格为超链接
     *
     * @param row      行数
     * @param column   列数
     * @param linkType 超链接类型
     * @param address  超链接地址
     */
    public void setHyperlink(int row, int column, int linkType, String address) {
        // Resolves the cell on the current sheet, creating it if needed.
        Cell cell = getCell(row, column);
        if (cell != null) {
            this.setHyperlink(cell, linkType, address);
        }
    }

    /**
     * 设置单元格为超链接
     *
     * @param cell     单元格
     * @param linkType 超链接类型
     * @param address  超链接地址
     */
    public void setHyperlink(Cell cell, int linkType, String address) {
        // The linkType value is handed to POI's creation helper, which uses it to choose the kind
        // of hyperlink.
        Hyperlink link = this.workbook.getCreationHelper().createHyperlink(linkType);
        link.setAddress(address);
        cell.setHyperlink(link);

        // Each call creates a new style and font in the workbook and replaces the cell's existing
        // style, so any earlier formatting of this cell is lost.
        CellStyle linkStyle = workbook.createCellStyle();
        Font cellFont = workbook.createFont();
        cellFont.setUnderline(Font.U_SINGLE);
        cellFont.setColor(IndexedColors.BLUE.getIndex());
        linkStyle.setFont(cellFont);
        cell.setCellStyle(linkStyle);
    }

    /**
     * 自动调整列宽
     *
     * @param column 列数,0开始
     */
    public void setAutoSizeColumn(int column) {
        // Works on the current sheet.
        this.setAutoSizeColumn(this.getSheet(), column);
    }

    /**
     * 自动调整列宽
     *
     * @param columns 列数,0开始
     */
    public void setAutoSizeColumns(int[] columns) {
        // A null or empty array does nothing.
        if (columns != null && columns.length > 0) {
            for (int i = 0; i < columns.length; i++) {
                this.setAutoSizeColumn(columns[i]);
            }
        }
    }

    /**
     * 自动调整列宽
     *
     * @param sheet  工作表
     * @param column 列数,0开始
     */
    public void setAutoSizeColumn(Sheet sheet, int column) {
        if (sheet != null) {
            // The second call also takes merged cells into account when measuring; it runs last,
            // so its width is the one kept.
            sheet.autoSizeColumn(column);
            sheet.autoSizeColumn(column, true);
        }
    }

    /**
     * 合并单元格
     *
     * @param firstRow   起始行
     * @param lastRow    结束行
     * @param firstColumn 起始列
     * @param lastColumn 结束列
     */
    public void merge(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        merge(this.getSheet(), firstRow, lastRow, firstColumn, lastColumn);
    }

    /**
     * 合并单元格
     *
     * @param sheet      工作表
     * @param firstRow   起始行
     * @param lastRow    结束行
     * @param firstColumn 起始列
     * @param lastColumn 结束列
     */
    public void merge(Sheet sheet, int firstRow, int lastRow, int firstColumn, int lastColumn) {
        if (sheet != null) {
            // CellRangeAddress takes inclusive indices in row, row, column, column order, so
            // merge(0, 0, 0, 3) joins A1 through D1.
            sheet.addMergedRegion(new CellRangeAddress(
                    firstRow,
                    lastRow,
                    firstColumn,
                    lastColumn
            ));
        }
    }

    /**
     * 写入单元格
     *
     * @param rownum 行数,0开始
     * @param column 列数,0开始
     * @param data   数据
     */
    public void write(int rownum, int column, Object data) {
        // The data type is taken from the value's runtime class; a null value is written as an
        // empty string.
        this.write(rownum, column, data, this.getDefaultCellStyle());
    }

    /**
     * 写入多个单元格
     *
     * @param startRow 开始行，0开始
     * @param column   列数,0开始
     * @param data     数据
     */
    public void write(int startRow, int column, Object[] data) {
        // Items go across one row, not down: startRow 2, column 1 and three items fill B3, C3 and
        // D3.
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                Object item = data[i];
                // Each item gets its own type from its runtime class, so a mixed array can hold
                // text, numbers and dates side by side.
                write(startRow, column + i, item, item != null ? DataType.fromJavaType(item.getClass()) : DataType.String, this.getDefaultCellStyle());
            }
        }
    }

    /**
     * 写入单元格
     *
     * @param rownum    行数,0开始
     * @param column    列数,0开始
     * @param data      数据
     * @param cellStyle 样式
     */
    public void write(int rownum, int column, Object data, CellStyle cellStyle) {
        // Passing null data picks the String type, and the cell ends up empty.
        write(rownum, column, data, data != null ? DataType.fromJavaType(data.getClass()) : DataType.String, cellStyle);
    }

    /**
     * 写入多个单元格
     *
     * @param startRow  开始行，0开始
     * @param column    列数,0开始
     * @param data      数据
     * @param cellStyle 样式
     */
    public void write(int startRow, int column, Object[] data, CellStyle cellStyle) {
        // Same horizontal layout as the Object[] overload above, with every item taking the given
        // style.
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                Object item = data[i];
                write(startRow, column + i, item, item != null ? DataType.fromJavaType(item.getClass()) : DataType.String, cellStyle);
            }
        }
    }

    /**
     * 写入单元格
     *
     * @param rownum    行数,0开始
     * @param column    列数,0开始
     * @param data      数据
     * @param dataType  数据类型
     * @param cellStyle 样式
     */
    public void write(int rownum, int column, Object data, DataType dataType, CellStyle cellStyle) {
        // Writes to the current sheet.
        write(this.getSheet(), rownum, column, data, dataType, cellStyle);
    }

    /**
     * 写入单元格
     *
     * @param sheet     工作表
     * @param rownum    行数,0开始
     * @param column    列数,0开始
     * @param data      数据
     * @param dataType  数据类型
     * @param cellStyle 样式
     */
    public void write(Sheet sheet, int rownum, int column, Object data, DataType dataType, CellStyle cellStyle) {
        // The row and cell are created if absent before the value is converted.
        Cell cell = this.getCell(sheet, rownum, column);
        if (cell != null) {
            this.write(cell, data, dataType, cellStyle);
        }
    }

    /**
     * 写入单元格
     *
     * @param cell      单元格
     * @param data      数据
     * @param dataType  数据类型
     * @param cellStyle 样式
     */
    public void write(Cell cell, Object data, DataType dataType, CellStyle cellStyle) {
        // The style is applied before the value is checked, so even null or unsupported data still
        // changes the cell's style.
        if (cellStyle != null) {
            cell.setCellStyle(cellStyle);
        }
        // Null always gives an empty text cell, whatever dataType asks for.
        if (data == null) {
            cell.setCellValue("");
            return;
        }
        // An enum is written as its value field, else its ordinal, as Entity.fromObject stores it.
        if (data.getClass().isEnum()) {
            Field valueField = ClassUtils.getField(data.getClass(), "value");
            data = valueField != null ? ClassUtils.getValue(data, valueField) : ((Enum<?>) data).ordinal();
        }
        // Any object is rendered through String.valueOf, so a number written with type String
        // becomes text.
        if (dataType == DataType.String) {
            cell.setCellType(Cell.CELL_TYPE_STRING);
            cell.setCellValue(StringUtils.substring(String.valueOf(data), 0, MAX_CELL_LENGTH));
        } else if (dataType == DataType.Float) {
            // If the value cannot be converted, the cell keeps its old value and only the style
            // may have changed.
            Double d = (Double) ClassUtils.cast(data, Double.class);
            if (d != null) {
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                cell.setCellValue(d);
            }
        } else if (dataType == DataType.Integer) {
            // Integers go through Long and are stored as a numeric cell, like any Excel number.
            Long l = (Long) ClassUtils.cast(data, Long.class);
            if (l != null) {
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                cell.setCellValue(l);
            }
        } else if (dataType == DataType.Boolean) {
            // An unconvertible value leaves the cell's value untouched.
            Boolean b = (Boolean) ClassUtils.cast(data, Boolean.class);
            if (b != null) {
                cell.setCellValue(4.0);
                cell.setCellValue(b);
            }
        } else if (dataType == DataType.Date) {
            // Excel keeps dates as serial numbers, so the cell shows a date only if its style has
            // a date format.
            Date date = (Date) ClassUtils.cast(data, Date.class);
            if (date != null) {
                cell.setCellValue(1.0);
                cell.setCellValue(date);
            }
        } else {
            // Other types are only logged at debug level, and the cell value is not changed.
            Logger.debug("Can't support write type %s", dataType);
        }
    }

    /**
     * 写入数据集
     * 当columns为空时，通过数据的类型自动生成
     *
     * @param startRow    开始行
     * @param startColumn 开始列
     * @param entitySet   数据
     * @param columns     列
     * @param options     选项
     */
    public void write(int startRow, int startColumn, EntitySet<?> entitySet, List<Column> columns, Excel.Options options) {
        // Entities that are null are skipped without using up a row, so written rows stay
        // contiguous. For example, entities [a, null, b] with startRow 5 land on rows 5 and 6.
        // Every row starts at startColumn. The header row of column titles comes first unless
        // options hide it. Cell style comes only from options; with options null the cells keep
        // whatever style they had.
        if (entitySet != null && entitySet.size() > 0) {
            // With no columns given, they are derived from the set, from its model when it has
            // one.
            if (columns == null || columns.size() == 0) {
                columns = getColumns(entitySet, null, null);
            }
            // Counts the rows written so far, header included, and gives each entity row its
            // offset from startRow.
            int row = 0;
            if (options == null || options.isHeaderVisible()) {
                int columnIndex = startColumn;
                for (Column column : columns) {
                    // The header row uses titles, which fall back to the column names.
                    write(startRow, columnIndex++, column.getTitle(), DataType.String, options != null ? options.getHeaderStyle() : null);
                }
                row++;
            }
            for (int i = 0; i < entitySet.size(); i++) {
                Object entity = entitySet.get(i);
                if (entity != null) {
                    int columnIndex = startColumn;
                    for (Column column : columns) {
                        Object value = null;
                        // Map entities are read by column name as the key; any other entity is
                        // read through the field of that name.
                        if (Map.class.isAssignableFrom(entity.getClass())) {
                            value = ((Map<?, ?>) entity).get(column.getName());
                        } else {
                            value = ClassUtils.getValue(entity, ClassUtils.getField(entity.getClass(), column.getName()));
                        }
                        write(
                                startRow + row,
                                columnIndex++,
                                value,
                                column.getType(),
                                options != null ? options.getCellStyle() : null
                        );
                    }
                    // Only advanced for non-null entities, which keeps the written rows
                    // contiguous.
                    row++;
                }
            }
        }
    }

    /**
     * 获取对象类型字段
     *
     * @param data           对象
     * @param excludeFilters 排除字段
     * @param includeFilters 包含字段
     */
    public static <T> List<Column> getColumns(T data, String[] excludeFilters, String[] includeFilters) {
        // A null argument gives null; any other input gives a list, which may be empty.
        if (data == null) {
            return null;
        }
        Class<?> clazz = data.getClass();
        List<Column> columns = new ArrayList<Column>();

        // When an Entity or EntitySet has a model, the model's fields set the columns and the
        // fallback below is skipped.
        if (EntitySet.class.isAssignableFrom(clazz) || Entity.class.isAssignableFrom(clazz )) {
            Model model = data instanceof EntitySet ? ((EntitySet<?>) data).getModel() : ((Entity) data).getModel();
            if (model != null) {
                List<Column> list= Excel.getColumns(model);
                if(list!=null){
                    columns.addAll(list);
                }
            }
        }

        // Runs only when no model supplied columns.
        if (columns.size() == 0) {
            if (Collection.class.isAssignableFrom(clazz)) {
                Iterator<?> iterator = ((Collection<?>) data).iterator();
                while (iterator.hasNext()) {
                    // Columns from all elements are merged by name, and the first element to name
                    // a column fixes its type: for [{a:1}, {a:"x", b:2}] the result is a (Integer)
                    // and then b.
                    List<Column> list = Excel.getColumns(iterator.next());
                    if (list != null && list.size() > 0) {
                        for (Column listColumn : list) {
                            Boolean isExists = false;
                            for (Column existingColumn : columns) {
                                if (listColumn.getName().equals(existingColumn.getName())) {
                                    isExists = true;
                                    break;
                                }
                            }

                            if (!isExists) {
                                columns.add(listColumn);
                            }
                        }
                    }
                }
            } else if (clazz.isArray()) {
                // Only the first element sets the columns for an array; an empty array gives no
                // columns.
                int length = Array.getLength(data);
                if (length > 0) {
                    columns.addAll(Excel.getColumns(Array.get(data, 0)));
                }
            } else {
                columns.addAll(Excel.getColumns(data));
            }
        }

        if (columns.size() > 0) {
            // The include list sets both the selection and the order: columns [a, b, c] with
            // include [c, a, z] become [c, a], and unknown names are dropped.
            if (includeFilters != null && includeFilters.length > 0) {
                List<Column> list = new ArrayList<Column>();
                for (String name : includeFilters) {
                    for (Column column : columns) {
                        if (column.getName().equals(name)) {
                            list.add(column);
                            // Removing the column and then breaking at once keeps the iteration
                            // valid, and it also means a name listed twice in includeFilters is
                            // taken only once.
                            columns.remove(column);
                            break;
                        }
                    }
                }
                columns = list;
            }
            if (columns.size() > 0) {
                // Each excluded name removes only the first column with that name.
                if (excludeFilters != null && excludeFilters.length > 0) {
                    for (String name : excludeFilters) {
                        for (Column column : columns) {
                            if (column.getName().equals(name)) {
                                columns.remove(column);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return columns;
    }

    /**
     * 获取对象类型字段
     *
     * @param data 对象
     */
    public static <T> List<Column> getColumns(T data) {
        // The data must not be null, since its class is read at once.
        Class<?> clazz = data.getClass();

        if (EntitySet.class.isAssignableFrom(clazz) || Entity.class.isAssignableFrom(clazz)) {
            // A model, when present, takes precedence over map keys and reflected fields.
            Model model = data instanceof EntitySet ? ((EntitySet<?>) data).getModel() : ((Entity) data).getModel();
            if (model != null) {
                return Excel.getColumns(model);
            }
        }

        // Needed only because Column is an inner class and needs an enclosing instance; each call
        // builds a new workbook for that.
        Excel excel = new Excel();
        List<Column> columns = new ArrayList<Column>();
        if (Map.class.isAssignableFrom(clazz)) {
            // Each column's type comes from the runtime class of that entry's value, not from a
            // declared type; a null value gives a text column.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                String name = String.valueOf(entry.getKey());
                DataType dataType = DataType.fromJavaType(
                        entry.getValue() == null ? String.class : entry.getValue().getClass()
                );
                // Map columns get no title, so their header shows the key text.
                columns.add(excel.new Column(dataType, name));
            }
            return columns;
        }

        // Field columns take their type from the declared field type, not the value, and their
        // title from the first line of the annotation description, falling back to the field name.
        List<Field> fields = ClassUtils.getFields(clazz);
        for (Field field : fields) {
            String name = field.getName();
            DataType dataType = DataType.fromJavaType(field.getType());
            String title = null;
            com.calrefen.annotations.data.Field fieldAnnotation
                    = field.getAnnotation(com.calrefen.annotations.data.Field.class);
            if (fieldAnnotation != null) {
                title = StringUtils.getFirstLine(fieldAnnotation.description());
            }
            columns.add(excel.new Column(dataType, name, title));
        }
        return columns;
    }

    /**
     * 获取模型字段
     *
     * @param model 模型
     */
    public static List<Column> getColumns(Model model) {
        if (model == null) {
            return null;
        }
        List<Column> columns = new ArrayList<Column>();
        Excel excel = new Excel();

        for (com.calrefen.data.Field field : model.getFields()) {
            // Each model field gives one column, in model order, titled with the first line of its
            // description.
            columns.add(excel.new Column(field.getType(), field.getName(), StringUtils.getFirstLine(field.getDescription())));
        }
        return columns;
    }

    /**
     * 打开文件
     *
     * @param fileName 文件名
     */
    public static Excel load(String fileName) {
        Excel excel = null;
        InputStream inputStream = null;
        try {
            // Any failure, such as a missing file or an unreadable workbook, is printed and leaves
            // the result null.
            inputStream = new FileInputStream(fileName);//文件流
            excel = Excel.load(inputStream);
            if (excel != null) {
                // The document name is set only after a successful parse.
                excel.setName(Path.getFileName(fileName, true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stream is closed whether loading worked or not.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return excel;
    }

    /**
     * 打开文件
     *
     * @param file 文件
     */
    public static Excel load(File file) {
        Excel excel = null;
        InputStream inputStream = null;
        try {
            // Same flow as the String overload, with the name taken from the file itself.
            inputStream = new FileInputStream(file);//文件流
            excel = Excel.load(inputStream);
            if (excel != null) {
                excel.setName(file.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the stream on both the success and the failure path.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return excel;
    }

    /**
     * 打开文件
     *
     * @param inputStream 输入流
     */
    public static Excel load(InputStream inputStream) {
        Excel excel = null;
        try {
            // WorkbookFactory detects from the content whether the stream is xls or xlsx; the
            // returned Excel has no current sheet yet.
            Workbook workbook = WorkbookFactory.create(inputStream);
            excel = new Excel(workbook);
        } catch (Exception e) {
            // Parse errors are printed and null is returned instead of throwing.
            e.printStackTrace();
        }
        return excel;
    }

    /**
     * 保存文档
     *
     * @param fileName 文件名称
     */
    @Override
    public Result<?> save(String fileName) {
        // Starts as a failure and becomes success only after the workbook has been fully written.
        Result<?> result = new Result<Object>(false, Result.FAILURE);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fileName);
            workbook.write(outputStream);
            outputStream.close();
            result.set(true, Result.SUCCESS);
        } catch (Exception e) {
            // On failure, the result carries the exception message.
            result.set(false, e.getMessage());
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存文档
     *
     * @param stream 输出流
     */
    @Override
    public Result<?> save(OutputStream stream) {
        // The caller owns the stream: it is written to but not closed here.
        try {
            workbook.write(stream);
            return new Result<Object>(true, Result.SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
            return new Result<Object>(false, e.getMessage());
        }
    }
}
