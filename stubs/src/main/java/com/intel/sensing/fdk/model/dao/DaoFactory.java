/*
 * Replaces com.intel.sensing.fdk.model.dao.DaoFactory of the Intel ISS FDK (the FDK's project model),
 * which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.dao;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Creates the DAOs that read the JSON files of an FDK project.
 */
public class DaoFactory {

	/**
	 * @param daoClass - the DAO class, e.g. ProjectDao.class.
	 * @return a new DAO of that class.
	 */
	public static Object getDao(Class<?> daoClass) throws ReflectiveOperationException {
		return daoClass.getDeclaredConstructor().newInstance();
	}

	/**
	 * Reads a JSON file into an object of the given type; the JSON keys are the field names.
	 */
	static <T> T readJson(String filePath, Class<T> type) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(filePath))) {
			return new Gson().fromJson(reader, type);
		}
	}
}
