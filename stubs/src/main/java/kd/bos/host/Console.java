/*
 * Part of the platform stand-in: the console client, standing in for the mobile app. It loads the
 * data file (stubs/data/sample.json unless a path is given) and reads one command a line; after
 * each it prints the notifications shown since, then the page now in front. Row numbers start
 * at 0.
 *   open FORMID [name=value ...]   opens the form from the page in front (the first page when none is open);
 *                                  pkId= opens a bill's record, billFormId= the bill form of a list's rows,
 *                                  appId= sets the app; others are custom parameters
 *   tab KEY | click KEY | op KEY | row N [GRID] | select N [N ...] | set FIELD VALUE [ROW]
 *   search TEXT | cancelsearch | pull | custom KEY JSON | yes | no | close | back | views | quit
 */
package kd.bos.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

public class Console {
    private final Host host;

    public Console(Host host) {
        this.host = host;
    }

    public static void main(String[] args) throws IOException {
        Logger.getLogger("").setLevel(Level.WARNING);
        Console console = new Console(Host.start(Paths.get(args.length > 0 ? args[0] : "stubs/data/sample.json")));
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        out.println("ready: type a command (open FORMID ..., quit to end)");
        for (String line = in.readLine(); line != null && !"quit".equals(line.trim()); line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                out.println("> " + line.trim());
                out.println(console.exec(line));
            }
        }
    }

    /** Runs one command and returns what the client shows after it. */
    public String exec(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = words.length > 1 ? line.trim().substring(words[0].length()).trim() : "";
        StringBuilder out = new StringBuilder();
        try {
            run(words, rest, out);
        } catch (RuntimeException e) {
            out.append("error: ").append(e.getMessage() == null ? e.toString() : e.getMessage()).append('\n');
        }
        for (FormView view : host.views()) {
            view.takeNotifications().forEach(n -> out.append("[").append(view.getPageId()).append("] ").append(n).append('\n'));
        }
        if (!"views".equals(words[0])) {
            out.append(host.active() == null ? "(no page is open)\n" : host.active().describe());
        }
        return out.toString();
    }

    private void run(String[] words, String rest, StringBuilder out) {
        FormView view = host.active();
        if (view == null && !"open".equals(words[0])) {
            throw new IllegalArgumentException("no page is open: open FORMID first");
        }
        switch (words[0]) {
            case "open":
                host.open(parameter(words), view);
                break;
            case "tab":
                view.selectTab(words[1]);
                host.views().stream().filter(v -> v.getParentView() == view
                        && words[1].equals(v.getFormShowParameter().getOpenStyle().getTargetKey()))
                        .findFirst().ifPresent(host::activate);
                break;
            case "click":
                view.click(words[1]);
                break;
            case "op":
                view.invokeOperation(words[1]);
                break;
            case "row":
                view.clickRow(Integer.parseInt(words[1]), words.length > 2 ? words[2] : null);
                break;
            case "select":
                view.select(Arrays.stream(words).skip(1).mapToInt(Integer::parseInt).toArray());
                break;
            case "set":
                view.edit(words[1], words[2], words.length > 3 ? Integer.parseInt(words[3]) : -1);
                break;
            case "search":
                view.search(rest);
                break;
            case "cancelsearch":
                view.cancelSearch();
                break;
            case "pull":
                view.pullDown();
                break;
            case "custom":
                view.customEvent(words[1], rest.substring(words[1].length()).trim());
                break;
            case "yes":
            case "no":
                view.answer("yes".equals(words[0]));
                break;
            case "close":
                view.close();
                break;
            case "back":
                if (view.getParentView() == null) {
                    throw new IllegalArgumentException("this page has no parent");
                }
                host.activate((FormView) view.getParentView());
                break;
            case "views":
                host.views().forEach(v -> out.append(v == host.active() ? "* " : "  ").append(v.getPageId()).append(' ')
                        .append(v.getFormShowParameter().getFormId())
                        .append(v.getParentView() == null ? "" : " (opened from " + v.getParentView().getPageId() + ")").append('\n'));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    private static FormShowParameter parameter(String[] words) {
        String kind = Metadata.layout(words[1]).getString("kind");
        FormShowParameter parameter = "bill".equals(kind) ? new BillShowParameter()
                : "list".equals(kind) ? new ListShowParameter() : new FormShowParameter();
        parameter.setFormId(words[1]);
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            if ("pkId".equals(pair[0]) && parameter instanceof BillShowParameter) {
                ((BillShowParameter) parameter).setPkId(Long.valueOf(pair[1]));
            } else if ("billFormId".equals(pair[0]) && parameter instanceof ListShowParameter) {
                ((ListShowParameter) parameter).setBillFormId(pair[1]);
            } else if ("appId".equals(pair[0])) {
                parameter.setAppId(pair[1]);
            } else {
                parameter.setCustomParam(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        return parameter;
    }
}
