/*
 * Command-line tool that turns an example JSON file into Java source classes with Jackson 2
 * annotations and builder methods. It uses jsonschema2pojo to infer the types and CodeModel to
 * write the files.
 */
package com.mivivik.cloud.util;

import com.sun.codemodel.JCodeModel;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.jsonschema2pojo.DefaultGenerationConfig;
import org.jsonschema2pojo.GenerationConfig;
import org.jsonschema2pojo.Jackson2Annotator;
import org.jsonschema2pojo.SchemaGenerator;
import org.jsonschema2pojo.SchemaMapper;
import org.jsonschema2pojo.SchemaStore;
import org.jsonschema2pojo.SourceType;
import org.jsonschema2pojo.rules.RuleFactory;

public class JsonToJavaClass {

	/**
	 * Reads its inputs from -D system properties. Any that is unset arrives as null, and only
	 * targetMainClass has a fallback.
	 */
	public static void main(String[] args) throws IOException {
		String sourceJson = System.getProperty("sourceJson");
		String targetDir = System.getProperty("targetDir");
		String packageName = System.getProperty("packageName");
		String targetMainClass = System.getProperty("targetMainClass");
		json2Java(sourceJson, targetDir, packageName, targetMainClass);
	}

	public static void json2Java(String sourceFile, String targetDir, String packageName, String targetMainClass)
			throws IOException {
		File input = new File(sourceFile);
		URL inputUrl = input.toURI().toURL();
		File output = new File(targetDir);
		if (!output.exists())
			output.mkdirs();
		// The class name defaults to the file name less .json, e.g. vm.json gives vm.
		if (targetMainClass == null)
			targetMainClass = input.getName().replace(".json", "");

		JCodeModel codeModel = new JCodeModel();
		GenerationConfig config = new DefaultGenerationConfig() {

			@Override
			public boolean isGenerateBuilders() {
				return true;
			}

			@Override
			public SourceType getSourceType() {
				// SourceType.JSON treats the input as an example document rather than a JSON
				// Schema.
				return SourceType.JSON;
			}

		};
		SchemaMapper mapper = new SchemaMapper(new RuleFactory(config, new Jackson2Annotator(config), new SchemaStore()),
				new SchemaGenerator());
		mapper.generate(codeModel, targetMainClass, packageName, inputUrl);
		// Writes one .java file per generated type into folders under the output directory that
		// follow the package name.
		codeModel.build(output);
	}

	public static void json2Java(String sourceFile, String targetDir, String packageName) throws IOException {
		json2Java(sourceFile, targetDir, packageName, null);
	}
}
