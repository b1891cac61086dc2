package com.pririnia.tkd.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel export of grid rows: a header row, then one row per JSON object with the values of
 * columnNames in order.
 */
public class ExportExcel {

	public Workbook prepareWorkbook(String[] header, JSONArray rows, String sheetName, String[] columnNames) {
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet(sheetName);
		Row headerRow = sheet.createRow(0);
		for (int i = 0; i < header.length; i++) {
			headerRow.createCell(i).setCellValue(header[i]);
		}
		for (int r = 0; r < rows.size(); r++) {
			JSONObject json = rows.getJSONObject(r);
			Row row = sheet.createRow(r + 1);
			for (int i = 0; i < columnNames.length; i++) {
				Object value = json.opt(columnNames[i]);
				row.createCell(i).setCellValue(value == null || value instanceof net.sf.json.JSONNull ? "" : value.toString());
			}
		}
		return wb;
	}
}
