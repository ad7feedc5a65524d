/*
 * Loads a name dictionary once, at construction, and answers prefix queries by converting matching
 * names to structures. Loading reads tab-separated rows, skips comment lines, filters out weak
 * entries and sorts the rest by descending priority. A query walks that sorted list lazily,
 * converts each case-insensitive prefix match through MolConverterService and drops names whose
 * conversion fails.
 */
package com.beldetia.marvin.service.search;

import com.beldetia.marvin.service.molconverter.MolConverterRequest;
import com.beldetia.marvin.service.molconverter.MolConverterService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchService {

  private static final Logger logger = LoggerFactory.getLogger(SearchService.class);


  public record SearchEntry(String name, int priority) {

  }

  /**
   * Sorted by descending priority once loading finishes, so a search returns the highest-priority
   * matches first.
   */
  public final List<SearchEntry> dictionary = new ArrayList<>();

  private final SearchDictionaryReader searchDictionaryReader;

  private final MolConverterService molConverterService;

  public SearchService(SearchDictionaryReader searchDictionaryReader,
      MolConverterService molConverterService) {
    this.searchDictionaryReader = searchDictionaryReader;
    this.molConverterService = molConverterService;
    loadDictionary();
  }

  public SearchResponse searchDictionaryByPrefix(String prefix, int limit) {

    // The stream is lazy, so conversion runs only until limit non-null structures are found; a
    // negative limit makes Stream.limit throw IllegalArgumentException.
    List<SearchResult> results = dictionary.stream()
        .filter(item -> item.name.toLowerCase().startsWith(prefix.toLowerCase()))
        .map(item -> new SearchResult(item.name, convertSearchResultsByName(item.name)))
        .filter(item -> item.getStructure() != null)
        .limit(limit).toList();

    return new SearchResponse(results);
  }

  private String convertSearchResultsByName(String name) {

    MolConverterRequest molConverterRequest = new MolConverterRequest();

    molConverterRequest.setInputParams("name");
    molConverterRequest.setOutputParams("cxon");
    molConverterRequest.setStructure(name);

    // A failed conversion becomes null instead of an exception, so one unconvertible name does not
    // fail the whole search.
    try {
      return molConverterService.convert(molConverterRequest);
    } catch (IOException e) {
      logger.debug("Unable to convert name to structure: {}", name, e);
      return null;
    }
  }

  private void loadDictionary() {

    logger.info("Loading search dictionary...");

    for (String line : readLines()) {
      if (line.startsWith("#")) {
        continue;
      }

      SearchEntry entry = createDictionaryEntry(line);

      if (entry != null) {
        dictionary.add(entry);
      }
    }
    // Negating the priority sorts the highest value first; List.sort is stable, so equal
    // priorities keep their file order.
    dictionary.sort(Comparator.comparing(e -> -e.priority));

    logger.info("Search dictionary loaded. Size: {}", dictionary.size());
  }

  private List<String> readLines() {

    ArrayList<String> lines = new ArrayList<>();

    try (InputStream input = searchDictionaryReader.getDictionaryStream()) {
      BufferedReader reader = new BufferedReader(
          new InputStreamReader(input, "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null) {
        lines.add(line);
      }
    } catch (IOException e) {
      String message = "Failed to load search dictionary.";
      logger.error(message, e);
      // A read failure is rethrown unchecked, so constructing SearchService fails rather than
      // producing an empty dictionary.
      throw new ConversionException(message, e);
    }
    return lines;
  }

  private static SearchEntry createDictionaryEntry(String line) {
    // A row needs at least four tab-separated fields: name, preferred flag, common-name count and
    // heavy-atom count. Fewer fields or a non-integer value throws and aborts the whole load.
    String[] parts = line.split("\t");
    String name = parts[0];
    int isPreferredName = Integer.parseInt(parts[1]);
    int commonNameCount = Integer.parseInt(parts[2]);
    int heavyAtomCount = Integer.parseInt(parts[3]);

    int priority =
        getEntryPriority(isPreferredName, commonNameCount, heavyAtomCount, name.length());

    // A common-name count of 0 or 1 drops the row, as does a non-preferred name of three
    // characters or fewer.
    if (commonNameCount <= 1) {
      return null;
    }
    if (isPreferredName == 0 && name.length() <= 3) {
      return null;
    }
    return new SearchEntry(name, priority);
  }

  private static int getEntryPriority(
      int isPreferredName, int commonNameCount, int heavyAtomCount, int nameLength) {
    // Example: a preferred 7-character name with count 100 and 13 heavy atoms scores 1000 + 10*10
    // - 13 - 7 = 1080.
    return 1000 * isPreferredName + (int) (10 * Math.sqrt(commonNameCount))
        - heavyAtomCount - nameLength;
  }
}
