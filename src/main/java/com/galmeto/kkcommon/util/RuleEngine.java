/*
 * Evaluates short boolean rule strings such as "$version>=100&&$0==vip" against device facts and
 * caller values. parse builds an Expression, and tokenize splits its text into comparison clauses
 * joined by && or ||. Each clause becomes a Condition. System properties and the shared variables
 * map are resolved while parsing, while $visitor and positional values passed through withValues
 * are resolved at evaluate time. Because $channel is looked up during parsing, setChannel must run
 * before parse for rules that use it.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.CommonSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RuleEngine {

    /**
     * Shared by all expressions. It is filled once with the device model and app version code,
     * plus $channel after setChannel.
     */
    static HashMap<String, String> variables = new HashMap<>();

    static {
        variables.put("$model", CommonUtil.getSystemProperty("ro.product.model"));
        variables.put("$version", CommonUtil.getVersionCode() + "");
    }

    public static void setChannel(String channel) {
        // Only the first non-null channel sticks; later calls leave it unchanged.
        if (variables.get("$channel") == null)
            variables.put("$channel", channel);
    }

    public static Expression parse(String expression) {
        return new Expression(expression);
    }

    public static class Expression {
        List<Condition> conditions = new ArrayList<>();
        List<String> operators = new ArrayList<String>();
        String[] values;
        String expression;

        public Expression(String expression) {
            this.expression = expression;
            tokenize();
        }

        public Expression withValues(String... values) {
            this.values = values;
            return this;
        }

        /**
         * Combines results strictly left to right with no precedence, so "a||b&&c" acts as
         * (a||b)&&c. Every condition is tested; there is no short-circuit.
         */
        public Boolean evaluate() {
            boolean result = conditions.get(0).test(values);
            if (conditions.size() == 1)
                return result;
            for (int i = 1; i < conditions.size(); i++) {
                String op = operators.get(i - 1);
                boolean result2 = conditions.get(i).test(values);
                if (op.equals("&&"))
                    result = result && result2;
                else if (op.equals("||"))
                    result = result || result2;
            }
            return result;
        }

        public void tokenize() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < expression.length(); i++) {
                char c = expression.charAt(i);
                // Spaces are dropped everywhere, including inside literals, so "a b" is compared
                // as "ab".
                if (c == ' ') continue;
                // Only doubled & or | splits clauses; a single one stays part of the clause text.
                if (c == '&' && expression.charAt(i + 1) == '&') {
                    i++;
                    operators.add("&&");
                    parseClause(sb.toString());
                    sb = new StringBuilder();
                } else if (c == '|' && expression.charAt(i + 1) == '|') {
                    i++;
                    operators.add("||");
                    parseClause(sb.toString());
                    sb = new StringBuilder();
                } else {
                    sb.append(c);
                }
            }
            parseClause(sb.toString());
        }

        // The first operator that splits the clause into two operands is used.
        private void parseClause(String str) {
            // Two-character operators are tried before their one-character prefixes, since
            // splitting "a>=b" on ">" would give "a" and "=b". A clause containing none of the
            // operators adds no condition.
            if (addCondition(str.split(">="), ">=")) return;
            if (addCondition(str.split(">"), ">")) return;
            if (addCondition(str.split("<="), "<=")) return;
            if (addCondition(str.split("<"), "<")) return;
            addCondition(str.split("=="), "==");
        }

        private boolean addCondition(String[] args, String operator) {
            if (args.length == 2) {
                Condition condition = new Condition();
                condition.left = resolveValue(args[0]);
                condition.right = resolveValue(args[1]);
                condition.operator = operator;
                conditions.add(condition);
                return true;
            }
            return false;
        }

        String resolveValue(String s) {
            // The text after "$sys_" names a system property read at parse time. A missing
            // property becomes the literal string "null".
            if (s.startsWith("$sys_")) {
                String x = CommonUtil.getSystemProperty(s.substring(5));
                return x == null ? "null" : x;
            }
            if (variables.containsKey(s))
                return variables.get(s);
            return s;
        }
    }

    static class Condition {
        String left;
        String right;
        String operator;

        public boolean test(String[] values) {
            String a = left;
            String b = right;
            a = resolveOperand(values, a);
            b = resolveOperand(values, b);

            // Ordering operators parse both sides as long, so non-numeric operands throw
            // NumberFormatException. "==" compares the strings exactly.
            if (operator.equals("<=")) {
                return Long.parseLong(a) <= Long.parseLong(b);
            } else if (operator.equals("<")) {
                return Long.parseLong(a) < Long.parseLong(b);
            } else if (operator.equals(">=")) {
                return Long.parseLong(a) >= Long.parseLong(b);
            } else if (operator.equals(">")) {
                return Long.parseLong(a) > Long.parseLong(b);
            } else if (operator.equals("==")) {
                return a.equals(b);
            }
            return false;
        }

        private String resolveOperand(String[] values, String a) {
            // $visitor becomes "true" when login is required and "false" otherwise.
            if (a.equals("$visitor")) {
                if (CommonSettings.getInstance().isLoginRequired()) {
                    a = "true";
                } else {
                    a = "false";
                }
            } else if (a.contains("$")) {
                a = values[Integer.parseInt(a.substring(1))];
            }
            return a;
        }
    }
}
