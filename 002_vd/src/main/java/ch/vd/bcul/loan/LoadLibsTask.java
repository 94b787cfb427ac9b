/*
 * Loads the library list from the Alma configuration API with a RestTemplate, drops the libraries
 * whose code is savigny, test, RES_SHARE or EMPTY, and returns the rest. call() fetches the list
 * first, then reports a message and a progress step for each library.
 */
package ch.vd.bcul.loan;

import ch.vd.bcul.loan.dto.Libraries;
import ch.vd.bcul.loan.dto.Library;
import ch.vd.bcul.loan.util.AlmaRepositoryObject;

import java.util.List;
import java.util.function.Predicate;

import javafx.concurrent.Task;

import org.springframework.web.client.RestTemplate;

public class LoadLibsTask extends Task<List<Library>> {

	/**
	 * Load all libraries and remove savigny, test, RES_SHARE and EMPTY
	 * 
	 */
	private String keyUrl;

	public LoadLibsTask(String keyUrl) {
		this.keyUrl = keyUrl;
	}

	@Override
	protected List<Library> call() throws Exception {

		List<Library> libs = getAllElpLibraries();
		int count = libs.size();
		for (int k = 0; k < count; k++) {
			copy(libs.get(k));
			updateProgress(k + 1, count);
		}

		return libs;
	}

	private void copy(Library lib) throws Exception {

		updateMessage("Copying: " + lib.getName());
	}

	private List<Library> getAllElpLibraries() {
		System.out.println("getAllElpLibraries");
		RestTemplate restTemplate = new RestTemplate();
		StringBuffer url = new StringBuffer();
		// {almaAPIEndpoint}/almaws/{version}/{resource-path}
		url.append(AlmaRepositoryObject.apiAddress("https://api-na.hosted.exlibrisgroup.com/almaws/v1/conf/libraries"));
		// The key is appended as it stands, without URL encoding.
		url.append("?apikey=");
		url.append(keyUrl);
		Libraries libraries = restTemplate.getForObject(url.toString(), Libraries.class, "1");
		if (libraries != null) {
			List<Library> allElpLib = libraries.getLibrary();
			if (allElpLib != null && allElpLib.size() > 0) {
				Predicate<Library> libraryPredicate = p -> "savigny".equals(p.getCode()) || "test".equals(p.getCode())
						|| "RES_SHARE".equals(p.getCode()) || "EMPTY".equals(p.getCode());
				// The list from the response is filtered in place and returned as that same
				// object.
				allElpLib.removeIf(libraryPredicate);
				return allElpLib;
			}

		}
		// A missing response or an empty list gives an immutable empty list, so call() finishes
		// with no progress steps.
		return List.of();
	}
}
