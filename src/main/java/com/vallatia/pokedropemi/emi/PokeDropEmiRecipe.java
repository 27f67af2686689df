/*
 * Shows one drop entry as an EMI recipe with no inputs: a title, up to 12 drop slots laid out in
 * rows of 6, and, when there are more drops, a line of text whose hover tooltip lists up to 20 of
 * the hidden ones. Each slot's tooltip gives the primary variant's amount and chance, then its
 * condition or non-normal source, then one line for each other variant that differs from it.
 * getDisplayHeight repeats the row arithmetic that addWidgets uses for placement, so the two must
 * change together.
 */
package com.vallatia.pokedropemi.emi;

import com.vallatia.pokedropemi.drop.PokeDrop;
import com.vallatia.pokedropemi.drop.PokeDropEntry;
import com.vallatia.pokedropemi.drop.PokeDropVariant;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class PokeDropEmiRecipe implements EmiRecipe {
    private static final int WIDTH = 160;
    private static final int TITLE_Y = 1;
    private static final int SLOT_START_Y = 18;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_GAP = 2;
    private static final int SLOTS_PER_ROW = 6;
    /**
     * Drops beyond this index get no slot and appear only in the overflow tooltip, while
     * getOutputs still lists them.
     */
    private static final int MAX_VISIBLE_DROPS = 12;

    private final PokeDropEntry entry;

    public PokeDropEmiRecipe(PokeDropEntry entry) {
        this.entry = entry;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return PokeDropEmiPlugin.POKEDROPS_CATEGORY;
    }

    @Override
    public class_2960 getId() {
        return entry.id();
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return List.of();
    }

    @Override
    public List<EmiStack> getOutputs() {
        // Copies every drop stack, including those past MAX_VISIBLE_DROPS, so the outputs cover
        // more stacks than the slots do.
        return entry.drops().stream()
                .map(drop -> drop.stack().copy())
                .toList();
    }

    @Override
    public int getDisplayWidth() {
        return WIDTH;
    }

    @Override
    public int getDisplayHeight() {
        // With 7 drops, visible is 7, rows is (7+5)/6 = 2 and height is 18 + 2*20 = 58; with no
        // drops, max keeps one empty row, giving 38.
        int visible = Math.min(entry.drops().size(), MAX_VISIBLE_DROPS);
        int rows = Math.max(1, (visible + SLOTS_PER_ROW - 1) / SLOTS_PER_ROW);
        int height = SLOT_START_Y + (rows * (SLOT_SIZE + SLOT_GAP));

        // Reserves 12 extra pixels for the "more drops" line; with 20 drops the height is 58 + 12
        // = 70.
        if (entry.drops().size() > MAX_VISIBLE_DROPS) {
            height += 12;
        }

        return height;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addText(displayNameComponent(entry), 0, TITLE_Y, 0x404040, false);

        int visible = Math.min(entry.drops().size(), MAX_VISIBLE_DROPS);
        for (int i = 0; i < visible; i++) {
            PokeDrop drop = entry.drops().get(i);
            PokeDropVariant primary = drop.primaryVariant();

            // Fills slots left to right, then downward: i = 7 gives col 1 and row 1, so x = 20 and
            // y = 38.
            int col = i % SLOTS_PER_ROW;
            int row = i / SLOTS_PER_ROW;
            int x = col * (SLOT_SIZE + SLOT_GAP);
            int y = SLOT_START_Y + row * (SLOT_SIZE + SLOT_GAP);

            SlotWidget slot = widgets.addSlot(drop.stack().copy(), x, y)
                    .appendTooltip(amountComponent(primary).method_27661().method_27692(class_124.field_1080))
                    .appendTooltip(chanceComponent(primary).method_27661().method_27692(class_124.field_1080));

            // Null when the variant has no condition and its source is missing, blank or the
            // normal source, so no line is added.
            class_2561 primarySpecialInfo = specialSourceOrConditionComponent(primary);
            if (primarySpecialInfo != null) {
                slot.appendTooltip(primarySpecialInfo.method_27661().method_27692(class_124.field_1063));
            }

            for (PokeDropVariant variant : drop.variants()) {
                // Skips the primary by identity and also any variant equal to it field by field,
                // so duplicates don't repeat the primary's lines.
                if (variant == primary || isExactSameVariant(variant, primary)) {
                    continue;
                }

                class_2561 variantInfo = variantInfoComponent(primary, variant);
                if (variantInfo != null) {
                    slot.appendTooltip(variantInfo.method_27661().method_27692(class_124.field_1063));
                }
            }
        }

        // Zero or negative whenever all drops fit, which skips the whole overflow block.
        int hidden = entry.drops().size() - MAX_VISIBLE_DROPS;
        if (hidden > 0) {
            // The condition is always true while SLOTS_PER_ROW is 6; 12 visible drops give 2 rows,
            // so y = 18 + 1*20 + 21 = 59, inside the 12 extra pixels that getDisplayHeight adds.
            int y = SLOT_START_Y + (SLOTS_PER_ROW > 0 ? ((Math.max(1, (MAX_VISIBLE_DROPS + SLOTS_PER_ROW - 1) / SLOTS_PER_ROW) - 1) * (SLOT_SIZE + SLOT_GAP)) + 21 : 21);
            class_2561 moreText = class_2561.method_43469("emi.recipe.pokedropemi.more_drops", hidden)
                    .method_27692(class_124.field_1063);
            widgets.addText(moreText, 0, y, 0x555555, false);

            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43471("emi.recipe.pokedropemi.hidden_drops").method_27692(class_124.field_1080));
            // Covers drops 13 through 32 at most; each line reads as name, amount and chance from
            // the primary variant.
            entry.drops().stream()
                    .skip(MAX_VISIBLE_DROPS)
                    .limit(20)
                    .forEach(drop -> tooltip.add(class_2561.method_43470(
                            "- " + readableId(drop.itemId()) + " | " + formatAmountShort(drop.primaryVariant()) + " | " + formatChance(drop.primaryVariant().chancePercent())
                    ).method_27692(class_124.field_1080)));
            if (hidden > 20) {
                tooltip.add(class_2561.method_43470("...").method_27692(class_124.field_1063));
            }

            // The hover area is 120 by 10 pixels at the same spot as the "more drops" text.
            widgets.addTooltipText(tooltip, 0, y, 120, 10);
        }
    }

    @Override
    public boolean supportsRecipeTree() {
        return false;
    }

    @Override
    public boolean hideCraftable() {
        return true;
    }

    /**
     * Appends " [form]" to a copy of the translated name unless the form is null, blank or
     * "Normal" in any letter case; a form of "Alolan" yields "<name> [Alolan]".
     */
    private static class_2561 displayNameComponent(PokeDropEntry entry) {
        class_2561 base = class_2561.method_43471(entry.displayNameTranslationKey());

        String formName = entry.formName();
        if (formName != null && !formName.isBlank() && !formName.equalsIgnoreCase("Normal")) {
            return base.method_27661().method_10852(class_2561.method_43470(" [" + formName + "]"));
        }

        return base;
    }

    /**
     * Equal bounds such as 2..2 use the single key with one argument; 1..3 uses the range key with
     * both bounds.
     */
    private static class_2561 amountComponent(PokeDropVariant variant) {
        if (variant.minAmount() == variant.maxAmount()) {
            return class_2561.method_43469("tooltip.pokedropemi.amount.single", variant.maxAmount());
        }
        return class_2561.method_43469("tooltip.pokedropemi.amount.range", variant.minAmount(), variant.maxAmount());
    }

    private static class_2561 chanceComponent(PokeDropVariant variant) {
        return class_2561.method_43469("tooltip.pokedropemi.chance", formatChance(variant.chancePercent()));
    }

    /**
     * A condition outranks a source; the condition argument is passed only when it is non-blank,
     * and a normal source yields null just as a missing one does.
     */
    private static class_2561 specialSourceOrConditionComponent(PokeDropVariant variant) {
        if (variant.hasCondition()) {
            if (variant.conditionArgument() != null && !variant.conditionArgument().isBlank()) {
                return class_2561.method_43469(variant.conditionTranslationKey(), variant.conditionArgument());
            }
            return class_2561.method_43471(variant.conditionTranslationKey());
        }

        if (variant.sourceTranslationKey() != null && !variant.sourceTranslationKey().isBlank()) {
            if (variant.isNormalCobblemonSource()) {
                return null;
            }
            return class_2561.method_43471(variant.sourceTranslationKey());
        }

        return null;
    }

    /**
     * Uses the same priority as specialSourceOrConditionComponent but the compact condition label;
     * when the amount equals the primary's, the key carries only label and chance, otherwise it
     * carries the amount as well, such as "1-3".
     */
    private static class_2561 variantInfoComponent(PokeDropVariant primary, PokeDropVariant variant) {
        if (variant.hasCondition()) {
            class_2561 conditionLabel = compactConditionLabelComponent(variant);
            if (sameAmount(primary, variant)) {
                return class_2561.method_43469(
                        "tooltip.pokedropemi.chance.condition",
                        conditionLabel,
                        formatChance(variant.chancePercent())
                );
            }
            return class_2561.method_43469(
                    "tooltip.pokedropemi.variant.condition",
                    conditionLabel,
                    formatAmountShort(variant),
                    formatChance(variant.chancePercent())
            );
        }

        // Variants with neither a condition nor a distinct source add no tooltip line.
        if (variant.sourceTranslationKey() == null || variant.sourceTranslationKey().isBlank() || variant.isNormalCobblemonSource()) {
            return null;
        }

        class_2561 sourceLabel = class_2561.method_43471(variant.sourceTranslationKey());
        if (sameAmount(primary, variant)) {
            return class_2561.method_43469(
                    "tooltip.pokedropemi.chance.source",
                    sourceLabel,
                    formatChance(variant.chancePercent())
            );
        }

        return class_2561.method_43469(
                "tooltip.pokedropemi.variant.source",
                sourceLabel,
                formatAmountShort(variant),
                formatChance(variant.chancePercent())
        );
    }

    private static class_2561 compactConditionLabelComponent(PokeDropVariant variant) {
        // The nether-only condition swaps to a shorter label key; every other condition uses its
        // own key, with the argument when one is present.
        if ("tooltip.pokedropemi.condition.only_nether".equals(variant.conditionTranslationKey())) {
            return class_2561.method_43471("tooltip.pokedropemi.condition.label_nether");
        }

        if (variant.conditionArgument() != null && !variant.conditionArgument().isBlank()) {
            return class_2561.method_43469(variant.conditionTranslationKey(), variant.conditionArgument());
        }

        return class_2561.method_43471(variant.conditionTranslationKey());
    }

    /**
     * Both bounds must match; chance is ignored here, unlike in isExactSameVariant.
     */
    private static boolean sameAmount(PokeDropVariant left, PokeDropVariant right) {
        return left.minAmount() == right.minAmount() && left.maxAmount() == right.maxAmount();
    }

    private static boolean isExactSameVariant(PokeDropVariant left, PokeDropVariant right) {
        return left.minAmount() == right.minAmount()
                && left.maxAmount() == right.maxAmount()
                && Math.abs(left.chancePercent() - right.chancePercent()) < 0.0001f
                && stringEquals(left.sourceTranslationKey(), right.sourceTranslationKey())
                && stringEquals(left.conditionTranslationKey(), right.conditionTranslationKey())
                && stringEquals(left.conditionArgument(), right.conditionArgument());
    }

    /**
     * Null-safe equality: two nulls match, while null against a string does not.
     */
    private static boolean stringEquals(String left, String right) {
        if (left == null) {
            return right == null;
        }
        return left.equals(right);
    }

    private static String formatAmountShort(PokeDropVariant variant) {
        if (variant.minAmount() == variant.maxAmount()) {
            return String.valueOf(variant.maxAmount());
        }
        return variant.minAmount() + "-" + variant.maxAmount();
    }

    /**
     * Whole numbers drop the decimals, so 25.0 becomes "25%" and 12.5 becomes "12.50%";
     * Locale.ROOT keeps "." as the decimal separator in every locale.
     */
    private static String formatChance(float chancePercent) {
        if (chancePercent == Math.round(chancePercent)) {
            return Math.round(chancePercent) + "%";
        }
        return String.format(Locale.ROOT, "%.2f%%", chancePercent);
    }

    private static String readableId(class_2960 id) {
        // Underscores become spaces and only the first letter is upper-cased, so rare_candy
        // becomes "Rare candy"; a blank result falls back to the full id string.
        String path = id.method_12832().replace('_', ' ');
        if (path.isBlank()) {
            return id.toString();
        }
        return path.substring(0, 1).toUpperCase(Locale.ROOT) + path.substring(1);
    }
}
