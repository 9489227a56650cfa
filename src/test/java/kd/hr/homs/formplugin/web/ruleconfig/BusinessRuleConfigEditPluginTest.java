/*
 * Tests the homs_businessruleconfig page on the orgs.json data: its menu tree, the form each menu
 * opens into container target, and the search box. The page is opened fresh before each test.
 * shownFormIds lists, in order, every form opened so far, so each expectation includes the form
 * opened on load.
 */
package kd.hr.homs.formplugin.web.ruleconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

class BusinessRuleConfigEditPluginTest {
    private FormView page;

    @BeforeEach
    void open() {
        TestHost.seed("orgs.json");
        page = TestHost.form("homs_businessruleconfig");
    }

    private List<String> shownFormIds() {
        return page.getShownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList());
    }

    @Test
    void pageBuildsTheMenuTreeAndOpensTheFirstMenu() {
        TreeView tree = page.getControl("menutree");
        TreeNode root = tree.getNodes().get(0);
        assertEquals("rule_config_root_id", root.getId());
        // Menus come out ordered m2, m1, m4. The first menu, m2, is focused and its form
        // homs_coderule is opened on load.
        assertEquals("m2,m1,m4", root.getChildren().stream().map(TreeNode::getId).collect(Collectors.joining(",")));
        assertEquals("m2", tree.getFocusNode().getId());
        assertEquals("[homs_coderule]", shownFormIds().toString());
        FormShowParameter shown = page.getShownForms().get(0);
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("target", shown.getOpenStyle().getTargetKey());
    }

    @Test
    void clickingAMenuOpensItsForm() {
        TreeView tree = page.getControl("menutree");
        // Clicking m4 adds homs_reasonrule, and the later root click adds nothing.
        tree.treeNodeClick("rule_config_root_id", "m4");
        tree.treeNodeClick("", "rule_config_root_id");
        assertEquals("[homs_coderule, homs_reasonrule]", shownFormIds().toString());
    }

    @Test
    void searchStepsThroughMatchesAndWraps() {
        Search search = page.getControl("searchap");
        TreeView tree = page.getControl("menutree");
        // Each search moves to the next match, first m1, then m4, then back to m1, and every move
        // opens that menu's form. Together with the form from load that gives four entries.
        search.search("变更");
        assertEquals("m1", tree.getFocusNode().getId());
        search.search("变更");
        assertEquals("m4", tree.getFocusNode().getId());
        search.search("变更");
        assertEquals("m1", tree.getFocusNode().getId());
        assertEquals("[homs_coderule, homs_chgrule, homs_reasonrule, homs_chgrule]", shownFormIds().toString());

        search.search("薪酬");
        // For a term that no menu matches, the first page message reports that nothing was found.
        assertEquals("已完成搜索,没有找到搜索项。", page.getMessages().get(0));
    }
}
