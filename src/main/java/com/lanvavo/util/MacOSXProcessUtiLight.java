/*
 * Implements the process helpers with Unix commands and with scripts run from the working
 * directory. pgrep and pkill find and stop processes by matching their full command line, and the
 * background service script is called with status or restart. Every command goes through the base
 * class's run or runWithResult, and each call passes the highest exit status it accepts.
 * ensureServiceAutoRecovery edits the launchd plist of the background service so launchd restarts
 * it after an unsuccessful exit. It rewrites the file only when the word KeepAlive is absent.
 */
package com.lanvavo.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MacOSXProcessUtiLight extends ProcessUtilLight {

    @Override
    public Process startIndependentChildProcess(String processName) throws IOException {
        // The ./ prefix resolves the program against the JVM's working directory rather than the
        // PATH, and the process is returned without waiting for it.
        return run("./" + processName);
    }

    @Override
    public boolean isRunning(String processName) throws Exception {
        // With -f the pattern is matched against the full command line, so any process mentioning
        // processName counts. pgrep exits with 1 when none does.
        String result = runWithResult("pgrep -f " + processName, 1);
        // pgrep prints one process ID per line, so any output at all means a match.
        return result != null && result.length() > 0;
    }

    @Override
    public boolean serviceIsRunning(String serviceName) throws Exception {
        // A stopped service's script exits with 1 to 3 (LSB); the answer depends on the exact
        // "is running" wording in its status output.
        String result = runWithResult("./" + serviceName + " status", 3);
        return result.contains("is running");
    }

    @Override
    public void kill(String processName) throws Exception {
        // Awaited, and the exit status is ignored.
        runWithResult("pkill -f " + processName, Integer.MAX_VALUE);
    }

    @Override
    public void restartLanvavoBackgroundService() throws Exception {
        // Integer.MAX_VALUE accepts every exit status, so this waits for the script to finish and
        // fails only if it cannot be started or its output cannot be read.
        runWithResult("./LanvavoBackgroundService restart", Integer.MAX_VALUE);
    }

    @Override
    public void ensureServiceAutoRecovery() throws Exception {
        Path plistPath = Paths.get("/Library/LaunchDaemons/com.lanvavo.backgroundService.plist");
        byte[] plistBytes = Files.readAllBytes(plistPath);
        String plistString = new String(plistBytes, "UTF-8");
        // A plain text check makes repeated calls harmless: once KeepAlive appears anywhere in the
        // file, nothing is parsed or written.
        if (!plistString.contains("KeepAlive")) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://xml.org/sax/features/namespaces", false);
            dbf.setFeature("http://xml.org/sax/features/validation", false);
            // Validation, DTD loading and external entities are turned off, so parsing uses only
            // the file's bytes and never fetches the plist DTD.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(plistBytes));
            // These are the children of the first dict in document order, which in a plist is the
            // top-level dict, and they include the whitespace text nodes between key and value
            // elements.
            NodeList keyTags = doc.getElementsByTagName("dict").item(0).getChildNodes();
            for (int i = 0; i < keyTags.getLength(); i++) {
                Node keyTag = keyTags.item(i);
                if (keyTag.getTextContent().equals("OnDemand")) {
                    // The key is renamed in place, and its value, when true, is replaced below by a
                    // dict holding SuccessfulExit=false.
                    keyTag.setTextContent("KeepAlive");
                    Node trueTag = null;
                    // A key's value is its next element sibling, so whitespace text nodes are
                    // skipped. OnDemand followed by true sets trueTag, while a following false
                    // leaves it null, so only the rename remains and the search goes on.
                    for (int j = i + 1; j < keyTags.getLength(); j++) {
                        Node nextTag = keyTags.item(j);
                        if (nextTag.getNodeType() == Node.ELEMENT_NODE) {
                            trueTag = nextTag.getNodeName().equals("true") ? nextTag : null;
                            break;
                        }
                    }
                    if (trueTag != null) {
                        Node dictTag = doc.createElement("dict");
                        Node successfulExitTag = doc.createElement("key");
                        successfulExitTag.setTextContent("SuccessfulExit");
                        dictTag.appendChild(successfulExitTag);
                        Node falseTag = doc.createElement("false");
                        dictTag.appendChild(falseTag);
                        // The new node is inserted before trueTag is removed, because trueTag is
                        // the reference node. Key KeepAlive followed by true becomes key KeepAlive
                        // followed by a dict holding SuccessfulExit false.
                        keyTag.getParentNode().insertBefore(dictTag, trueTag);
                        keyTag.getParentNode().removeChild(trueTag);
                        break;
                    }
                }
            }
            // The document is written back indented even when no OnDemand key was found, and this
            // replaces the file's earlier formatting.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
            String xmlString = result.getWriter().toString();
            FileUtilLight.writeStringToFile(plistPath, xmlString);
        }
    }
}
