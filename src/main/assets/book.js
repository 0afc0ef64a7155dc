/*
 * Page script of the reader: BookActivity adds it to every chapter (and util.WebViewScripts calls
 * its functions by name). The page's elements are the children of <body>; notes and marks are
 * kept in the page as <div class="note"> and <span class="mark"> elements.
 */

function bodyChildren() {
    var list = [];
    var children = document.body ? document.body.children : [];
    for (var i = 0; i < children.length; i++) {
        if (children[i].className !== 'note') list.push(children[i]);
    }
    return list;
}

function childIndexOf(node) {
    while (node && node.parentNode !== document.body) node = node.parentNode;
    return node ? bodyChildren().indexOf(node) : -1;
}

/** Index of the first element whose bottom is below the top of the view. */
function getChildIndexForCurrentPosition() {
    var children = bodyChildren();
    for (var i = 0; i < children.length; i++) {
        if (children[i].getBoundingClientRect().bottom > 0) return i;
    }
    return -1;
}

function scrollToChild(index) {
    var child = bodyChildren()[index];
    if (child) child.scrollIntoView();
}

function scrollToBookmarkChild(index) {
    scrollToChild(index);
}

function scrollToElement(anchor) {
    var el = document.getElementById(anchor) || document.getElementsByName(anchor)[0];
    if (el) el.scrollIntoView();
}

/** Element index of the selection, where a new note goes. */
function getSelectedIndex() {
    var sel = window.getSelection();
    return sel.rangeCount ? childIndexOf(sel.getRangeAt(0).startContainer) : -1;
}

/** What a mark needs to be found again: the element index and the selected text. */
function prepareMark() {
    var sel = window.getSelection();
    return JSON.stringify({ child: getSelectedIndex(), text: sel.toString() });
}

function getMarkupIDFromSelection() {
    var sel = window.getSelection();
    var node = sel.rangeCount ? sel.getRangeAt(0).startContainer : null;
    while (node && node !== document.body) {
        if (node.className === 'mark' && node.getAttribute('data-id')) return node.getAttribute('data-id');
        node = node.parentNode;
    }
    return null;
}

/** Wraps the first occurrence of text inside root in a mark span. */
function markText(root, text, id) {
    if (!root || !text) return false;
    var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false);
    var node;
    while ((node = walker.nextNode())) {
        var pos = node.nodeValue.indexOf(text);
        if (pos >= 0) {
            var range = document.createRange();
            range.setStart(node, pos);
            range.setEnd(node, pos + text.length);
            var span = document.createElement('span');
            span.className = 'mark';
            if (id) span.setAttribute('data-id', id);
            range.surroundContents(span);
            return true;
        }
    }
    return false;
}

function applyMarkup(data, id) {
    if (!markText(bodyChildren()[data.child], data.text, id)) markText(document.body, data.text, id);
}

function applyTextMarkup(text) {
    markText(document.body, text, null);
}

function unwrap(span) {
    var parent = span.parentNode;
    while (span.firstChild) parent.insertBefore(span.firstChild, span);
    parent.removeChild(span);
}

function removeMarkup(id) {
    var marks = document.querySelectorAll('span.mark[data-id="' + id + '"]');
    for (var i = 0; i < marks.length; i++) unwrap(marks[i]);
}

function removeAllMarkups() {
    var marks = document.querySelectorAll('span.mark');
    for (var i = 0; i < marks.length; i++) unwrap(marks[i]);
}

/** Called when a mark is removed by its text: the marks holding that text lose their colour. */
function highlightText(text) {
    var marks = document.querySelectorAll('span.mark');
    for (var i = 0; i < marks.length; i++) {
        if (marks[i].textContent.indexOf(text) >= 0 || text.indexOf(marks[i].textContent) >= 0) unwrap(marks[i]);
    }
}

function bindNote(div) {
    div.onclick = function () { javascriptinterface.onNoteClicked(div.getAttribute('data-id')); };
}

/** Shows a note after the element it belongs to; the text is already HTML. */
function showNote(noteId, childIndex, text) {
    removeNote(noteId);
    var div = document.createElement('div');
    div.className = 'note';
    div.setAttribute('data-id', noteId);
    div.innerHTML = text;
    bindNote(div);
    var child = bodyChildren()[childIndex];
    if (child) child.parentNode.insertBefore(div, child.nextSibling);
    else document.body.appendChild(div);
}

function removeNote(noteId) {
    var notes = document.querySelectorAll('div.note[data-id="' + noteId + '"]');
    for (var i = 0; i < notes.length; i++) notes[i].parentNode.removeChild(notes[i]);
}

/** Rebinds the page's notes after the page changed under them. */
function refreshScripts() {
    var notes = document.querySelectorAll('div.note');
    for (var i = 0; i < notes.length; i++) bindNote(notes[i]);
}

/** Diagram size: square size in px (layout 2.0 pages size the whole board). */
function setBoardSize(size, layoutVersion2) {
    var boards = document.querySelectorAll(layoutVersion2 ? '.board' : '.diagram');
    for (var i = 0; i < boards.length; i++) {
        if (layoutVersion2) boards[i].style.width = (size * 8) + 'px';
        else boards[i].style.fontSize = size + 'px';
    }
    redrawArrows();
}

/** Arrows are elements of class "arrow" drawn from the element named data-from to data-to. */
function redrawArrows() {
    var arrows = document.querySelectorAll('.arrow');
    for (var i = 0; i < arrows.length; i++) {
        var a = arrows[i];
        var from = document.getElementById(a.getAttribute('data-from'));
        var to = document.getElementById(a.getAttribute('data-to'));
        if (!from || !to) continue;
        var f = from.getBoundingClientRect(), t = to.getBoundingClientRect();
        var x1 = f.left + f.width / 2 + window.scrollX, y1 = f.top + f.height / 2 + window.scrollY;
        var x2 = t.left + t.width / 2 + window.scrollX, y2 = t.top + t.height / 2 + window.scrollY;
        a.style.position = 'absolute';
        a.style.left = x1 + 'px';
        a.style.top = y1 + 'px';
        a.style.width = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) + 'px';
        a.style.transformOrigin = '0 0';
        a.style.transform = 'rotate(' + Math.atan2(y2 - y1, x2 - x1) + 'rad)';
    }
}

/** Quiz answers: hide('n') and unhide('n') for one answer, quiz mode for all of them. */
function hide(id) {
    var el = document.getElementById(id);
    if (el) el.style.display = 'none';
}

function unhide(id) {
    var el = document.getElementById(id);
    if (el) el.style.display = '';
}

function enableQuizMode() {
    var answers = document.querySelectorAll('.quiz');
    for (var i = 0; i < answers.length; i++) answers[i].style.display = 'none';
}

function disableQuizMode() {
    var answers = document.querySelectorAll('.quiz');
    for (var i = 0; i < answers.length; i++) answers[i].style.display = '';
}
